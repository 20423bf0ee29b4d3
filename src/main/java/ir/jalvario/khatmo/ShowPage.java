/*
 * Shows one page image in a pinch-to-zoom view. The page number arrives as the string extra "page"
 * and is joined into a file path under external storage. When the extras are absent or the file
 * does not exist, the view stays empty.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import java.io.File;

public class ShowPage extends Activity {

    String root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_page);

        String packageName = getApplicationContext().getPackageName();
        // A relative path that is appended to the external storage root below, not to the app's
        // internal files directory.
        root = "/Android/data/"+packageName+"/files/";

        Bundle b= getIntent().getExtras();
        if(b != null) {

            ImageView viewer = (ImageView) findViewById(R.id.viewer);
            viewer.setOnTouchListener(new ImageMatrixTouchHandler(
                    getApplicationContext()));

            // A missing "page" extra makes getString return null, which is concatenated as the
            // text "null" into the file name.
            File imgFile = new  File(Environment.
                    getExternalStorageDirectory().getAbsolutePath()+root+"quran/tarjome-taht-allafzi-qoran-karim_Page_"+b.getString("page") + ".jpg");

            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                viewer.setImageBitmap(myBitmap);
            }
        }

    }
}
