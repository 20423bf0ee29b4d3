/*
 * Renders Main's home screen under Robolectric with native graphics and writes it to
 * target/home.png. The steps run in order: set up the activity, lay out the window at a fixed
 * pixel size, run the pending main-looper work, end the animations, draw onto a bitmap, and
 * compress it to PNG.
 */
package ir.jalvario.khatmo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app: Main under Robolectric, its host here, and saves a screenshot of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void main() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        View root = main.getWindow().getDecorView();
        // 720 by 1280 pixels matches the configured 360 by 640 dp at xhdpi, which is twice as
        // dense.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Runs the tasks posted to the main looper that fall due within one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawn by hand, the opening animations would stay at their first frame: show their end.
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/home.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png);
    }

    private static void endAnimations(View view) {
        // Clears the view's own animation, then recurses through every child of each group.
        view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                endAnimations(((ViewGroup) view).getChildAt(i));
    }
}
