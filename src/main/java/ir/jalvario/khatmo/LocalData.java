/*
 * Keeps the app's local state in two stores: a private SharedPreferences file for reading
 * progress, update info, reciter choice and ringtone, and a SQLite database with an alarms table
 * and a news table. The constructor opens both, creates the tables if needed and, on first run,
 * seeds three alarm rows, which get rowids 1 to 3 in the new table. The query methods share the
 * single res cursor: each closes the cursor it holds before storing its own. Alarm and news rows
 * are addressed by their SQLite rowid, and close() releases the cursor and the database once the
 * instance is done.
 */
package ir.jalvario.khatmo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.util.Log;

import java.util.Locale;

@SuppressWarnings("ALL")
public class LocalData {
    SQLiteDatabase mydb;
    String DATABASE_NAME = "khatmodb.db";
    /**
     * Shared by the query methods. A cursor returned by GetNews is this same object, so it stays
     * usable only until the next query on this instance.
     */
    Cursor res;
    private SharedPreferences appSharedPrefs;
    /**
     * Holds the last three-digit page string written by setPage.
     */
    String formatted;


    public LocalData(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        // prefsEditor is static, so each new LocalData replaces the editor that setLastPage,
        // setRingtone and reset write through.
        prefsEditor = appSharedPrefs.edit();
        mydb = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        mydb.execSQL("CREATE TABLE IF NOT EXISTS alarms(hour INTEGER,min INTEGER,status boolean);");
        mydb.execSQL("CREATE TABLE IF NOT EXISTS news(title varchar,content TEXT,status boolean);");
        // The cursor is kept open in res rather than closed here, because each later query closes
        // it before reuse.
        res = mydb.rawQuery("select * from alarms", null);
        // Only an empty alarms table is seeded, with three reminder slots, each at 00:00 and
        // switched off.
        if (res.getCount() == 0) {
            InsertAlarm();
            InsertAlarm();
            InsertAlarm();
        }
    }

    public void close() {
        if (res != null) {
            res.close();
        }
        mydb.close();
    }

    /**
     * With addTotal true, page is ignored: totalPage goes up by one and the stored page advances
     * by one, so "041" is saved as "042". If the next page would be 605, the stored page is left
     * unchanged. With addTotal false, page is saved as given after padding.
     */
    public void setPage(boolean addTotal, int page) {
        if (addTotal) {
            appSharedPrefs.edit().putInt("totalPage", getTotalPage() + 1).apply();
            int newPage = Integer.parseInt(getPage()) + 1;
            if (newPage != 605)
                setPage(false, newPage);
        } else {
            // Pads to three digits, e.g. 7 becomes "007". Locale.ENGLISH keeps the digits ASCII
            // whatever the device locale is.
            formatted = String.format(Locale.ENGLISH, "%03d", page);//Converting numbers to three digit
            appSharedPrefs.edit().putString("page", formatted).apply();
        }
    }

    public String getPage() {
        // Returns "001" before any page has been saved.
        return appSharedPrefs.getString("page", "001");
    }

    public int getTotalPage() {
        return appSharedPrefs.getInt("totalPage", 0);
    }

    public void setPermission(Boolean value) {
        appSharedPrefs.edit().putBoolean("permission", value).apply();
    }

    public void setUpdate(Boolean value) {
        appSharedPrefs.edit().putBoolean("update", value).apply();
    }

    public Boolean getUpdate() {
        return appSharedPrefs.getBoolean("update", false);
    }

    public void setLink(String value) {
        appSharedPrefs.edit().putString("link", value).apply();
    }

    public String getLink() {
        return appSharedPrefs.getString("link", "");
    }

    public void setVer(String value) {
        appSharedPrefs.edit().putString("ver", value).apply();
    }

    public String getVer() {
        // An empty stored version and a missing one both come back as "0".
        String version = appSharedPrefs.getString("ver", "0");
        if (version.equals(""))
            version = "0";
        return version;
    }

    public void setDl(Boolean value) {
        appSharedPrefs.edit().putBoolean("dl", value).apply();
    }

    public Boolean getDl() {
        return appSharedPrefs.getBoolean("dl", false);
    }

    public Boolean getPermission() {
        return appSharedPrefs.getBoolean("permission", false);
    }

    public void setQari(String qari) {
        appSharedPrefs.edit().putString("qari", qari).apply();
    }

    public String getQari() {
        // Defaults to "Alafasy", one of the keys that getLink(String) maps.
        return appSharedPrefs.getString("qari", "Alafasy");
    }

    public void setPos(int i) {
        appSharedPrefs.edit().putInt("pos", i).apply();
    }
    public int getPos() {
        return appSharedPrefs.getInt("pos", 0);
    }

    /**
     * position is an alarms rowid and must exist (1 to 3 after seeding), since getInt reads the
     * first row. Status is stored as 0 or 1, and any positive value reads as on.
     */
    public boolean getReminderStatus(Integer position) {
        res.close();
        res = mydb.rawQuery("select status from alarms where rowid =" + position, null);
        res.moveToFirst();
        return res.getInt(0) > 0;
    }

    public void setReminderStatus(boolean switch_on, int position) {
        String strSQL;
        int on = 0;
        // The boolean is stored as 1 for on and 0 for off.
        if (switch_on)
            on = 1;
        strSQL = "UPDATE alarms SET status =" + on + " WHERE rowid =" + position;
        mydb.execSQL(strSQL);
    }

    public int get_hour(Integer position) {
        res.close();
        res = mydb.rawQuery("select hour from alarms where rowid =" + position, null);
        res.moveToFirst();
        return res.getInt(0);
    }

    public int getLastPage(){
        // Stored as an int under its own key, separate from the padded "page" string. It defaults
        // to 1.
        return appSharedPrefs.getInt("lastPage", 1);
    }

    public void setLastPage(int page){
        prefsEditor.putInt("lastPage", page);
        // commit() writes synchronously, unlike the apply() calls used by the other setters.
        prefsEditor.commit();
    }

    public void set_hour(int hour, int position) {
        String strSQL = "UPDATE alarms SET hour = " + hour + " WHERE rowid =" + position;
        Log.e("hour set:", "" + hour);
        mydb.execSQL(strSQL);
    }


    private static SharedPreferences.Editor prefsEditor;
    private static final String APP_SHARED_PREFS = "RemindMePref";
    private static final String ringtone = "ringtone";
    private static final String totalPage = "totalPage";
    private static final String update = "update";
    private static final String link = "link";
    private static final String ver = "ver";
    private static final String dl = "dl";
    private static final String permission = "permission";
    private static final String qari = "qari";
    private static final String pos = "pos";
    private static final String page = "page";
    private static final String lastPage = "lastPage";

    /**
     * Being static, this writes through the editor of the most recently constructed LocalData, so
     * an instance must have been created first.
     */
    public static void setRingtone(String value) {
        prefsEditor.putString(ringtone, value);
        prefsEditor.commit();
    }

    public String getRingtone() {
        // Falls back to the device's default notification sound URI, as a string.
        return appSharedPrefs.getString(ringtone, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public int get_min(Integer position) {
        res.close();
        res = mydb.rawQuery("select min from alarms where rowid =" + position, null);
        res.moveToFirst();
        return res.getInt(0);
    }

    public void set_min(int min, int position) {
        String strSQL = "UPDATE alarms SET min = " + min + " WHERE rowid =" + position;
        mydb.execSQL(strSQL);
    }

    /**
     * Clears every key in the preferences file, including page progress and reciter choice. The
     * database tables are left as they are.
     */
    public void reset() {
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * Adds one alarm slot at 00:00, switched off. A failure is printed, not thrown.
     */
    void InsertAlarm() {
        try {
            ContentValues cv = new ContentValues();

            cv.put("hour", 0);
            cv.put("min", 0);
            cv.put("status", 0);

            mydb.insert("alarms", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new news item is stored as unseen (status 0).
     */
    void InsertNews(String title, String content) {
        try {
            ContentValues cv = new ContentValues();

            cv.put("title", title);
            cv.put("content", content);
            cv.put("status", 0);

            mydb.insert("news", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * position is the news rowid. The row is marked seen with status 1.
     */
    public void SeenNews(int position) {
        String strSQL = "UPDATE news SET status = '1' WHERE rowid ='" + position + "'";
        mydb.execSQL(strSQL);
    }

    public Cursor GetNews() {
        // Unseen items come before seen ones, newest first within each group. The rowid is
        // selected first, so the columns are 0 rowid, 1 title, 2 content, 3 status.
        String strSQL = "select rowid,* from news ORDER BY status ASC,  rowid DESC;";
        res.close();
        res = mydb.rawQuery(strSQL, null);
        return res;
    }

    /**
     * With all true every item is counted, otherwise only the unseen ones.
     */
    public int GetNewsCount(boolean all) {
        res.close();
        res = mydb.rawQuery("select * from news" + (all ? "" : " where status=0"), null);
        return res.getCount();
    }

    /**
     * Maps a reciter key to the URL prefix of its per-page audio, ending in "Page" or "Page_T_".
     * Unknown keys get the same prefix as "Abdul".
     */
    String getLink(String sQari) {
        String link = "http://everyayah.com/data/Abdul_Basit_Murattal_64kbps/PageMp3s/Page";
        switch (sQari) {
            case "Maher":
                link = "http://everyayah.com/data/Maher_AlMuaiqly_64kbps/PageMp3s/Page";
                break;
            case "Abdul":
                link = "http://everyayah.com/data/Abdul_Basit_Murattal_64kbps/PageMp3s/Page";
                break;
            case "Ghamadi":
                link = "http://everyayah.com/data/Ghamadi_40kbps/PageMp3s/Page";
                break;
            case "Ahmed":
                link = "http://everyayah.com/data/Ahmed_ibn_Ali_al-Ajamy_64kbps_QuranExplorer.Com/PageMp3s/Page";
                break;
            case "Abdurrahmaan":
                link = "http://everyayah.com/data/Abdurrahmaan_As-Sudais_64kbps/PageMp3s/Page";
                break;
            case "Abu":
                link = "http://everyayah.com/data/Abu_Bakr_Ash-Shaatree_64kbps/PageMp3s/Page";
                break;
            case "Alafasy":
                link = "http://www.everyayah.com/data/Alafasy_64kbps/PageMp3s/Page";
                break;
            case "Minshawy":
                link = "http://everyayah.com/data/Minshawy_Mujawwad_64kbps/PageMp3s/Page";
                break;
            case "Parhizgar":
                link = "http://everyayah.com/data/Parhizgar_48kbps/PageMp3s/Page";
                break;
            case "tarjome":
                link = "http://app-server.example/bot/khatm/data/audiotranslat/Page_T_";
                break;
            default:
                break;
        }

        return link;
    }
}
