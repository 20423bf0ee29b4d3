/*
 * Holds one selectable entry: a numeric code, a decoded drawable image, a display name, a key
 * string, and a flag set when that key is the one currently stored. getQariData builds a fixed
 * list of nine entries in display order. It reads the stored key through one LocalData created per
 * call, so code 1 sits at index 0 and each code is its index plus one. Fields are set only by the
 * constructor and have no setters.
 */
package ir.jalvario.khatmo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class QariData {
    private int code;
    private Bitmap img;
    private String name;
    /**
     * True when this entry's key equalled the stored key at build time; it is not refreshed if the
     * stored key changes later.
     */
    private boolean sync;
    private String qari;


    public QariData(int code, Bitmap img, String name, boolean sync, String qari) {
        this.code = code;
        this.img = img;
        this.name = name;
        this.sync = sync;
        this.qari = qari;
    }

    public int getCode() {
        return code;
    }
    public String getQari() {
        return qari;
    }

    public Bitmap getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public boolean isSync() {
        return sync;
    }




    /**
     * Decodes all nine images again on every call, so each call allocates fresh bitmaps. The key
     * comparison is exact and case-sensitive. The nine keys all differ, so a stored key matching
     * one of them marks exactly one entry, and any other stored key leaves every flag false.
     */
    public static ArrayList<QariData> getQariData(Context c) {
    ArrayList<QariData> data = new ArrayList<QariData>();
        LocalData localData = new LocalData(c);
    data.add(new QariData(1,BitmapFactory.decodeResource(c.getResources(),
            R.drawable.abdul),"استاد عبدالباسط",localData.getQari().equals("Abdul"),"Abdul"));

    data.add(new QariData(2, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.alafasy),"استاد العفاسی",localData.getQari().equals("Alafasy"),"Alafasy"));

    data.add(new QariData(3, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.parhizgar),"استاد پرهیزگار",localData.getQari().equals("Parhizgar"),"Parhizgar"));

    data.add(new QariData(4, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.minshawy),"استاد منشاوی",localData.getQari().equals("Minshawy"),"Minshawy"));

    data.add(new QariData(5, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.abu),"استاد شاطری",localData.getQari().equals("Abu"),"Abu"));

    data.add(new QariData(6, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.abdurrahmaan),"استاد عبدالرحمن سدیس",localData.getQari().equals("Abdurrahmaan"),"Abdurrahmaan"));

    data.add(new QariData(7, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.ajm),"استاد علی العجمی",localData.getQari().equals("Ahmed"),"Ahmed"));

    data.add(new QariData(8, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.ghamadi),"استاد سعد الغامدی",localData.getQari().equals("Ghamadi"),"Ghamadi"));

    data.add(new QariData(9, BitmapFactory.decodeResource(c.getResources(),
            R.drawable.maher),"استاد ماهر المعیقلی",localData.getQari().equals("Maher"),"Maher"));


    return data;
    }
}
