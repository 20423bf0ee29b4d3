/*
 * Tests page reading. Main opens Page either for the saved page or for a typed one between 1 and
 * 604. Page with no extra records the saved page only after 35 seconds, while a page extra browses
 * without recording, and ShowPage displays a single image. Images are small real JPEGs in external
 * storage named with DownloadTest.PAGE, and time is moved forward with pass.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageTest extends AppTest {

    /**
     * A real 4 by 6 JPEG, so the page loads as a drawable; the name uses page exactly as given,
     * which leaves "12" unpadded.
     */
    static void image(String page) throws IOException {
        external("quran").mkdirs();
        try (OutputStream out = new FileOutputStream(external("quran/" + DownloadTest.PAGE + page + ".jpg"))) {
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static Page page(String extra) {
        Intent intent = new Intent();
        // No extra means the saved page in recording mode; a page extra means browsing.
        if (extra != null) intent.putExtra("page", extra);
        return Robolectric.buildActivity(Page.class, intent).setup().get();
    }

    static ImageView viewer(android.app.Activity activity) {
        return (ImageView) activity.findViewById(R.id.viewer);
    }

    static Intent opened(Main main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens Main's page dialog at its number field. */
    static EditText pageField(Main main) {
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextInput);
    }

    @Test
    public void mainOpensTheSavedOrTheChosenPage() {
        Main main = mainWithData();
        click(main, R.id.imageButton02);
        // Cancel opens Page with no extras, meaning the saved page.
        clickDialog(R.id.buttonCancel);
        Intent saved = opened(main);
        assertEquals(Page.class.getName(), saved.getComponent().getClassName());
        assertNull(saved.getExtras());

        EditText input = pageField(main);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("12");
        clickDialog(R.id.buttonOk);
        // The number travels as the string that was typed, not as an int.
        assertEquals("12", opened(main).getStringExtra("page"));
    }

    @Test
    public void chosenPageOutOfRangeOnlyToasts() {
        Main main = mainWithData();
        EditText input = pageField(main);
        // Empty, zero, 605 and a value too large for int all give the range toast and keep the
        // dialog open.
        for (String value : new String[]{"", "0", "605", "99999999999"}) {
            input.setText(value);
            clickDialog(R.id.buttonOk);
            assertEquals("صفحات بین 1 تا 604 می باشد", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(opened(main));
    }

    @Test
    public void readingTheSavedPageRecordsItAfter35Seconds() throws IOException {
        // setPage with false sets the saved page, which is read back padded to three digits.
        new LocalData(app).setPage(false, 7);
        image("007");
        Page page = page(null);
        assertEquals("صفحه 7", text(page, R.id.textViewPage));
        click(page, R.id.btnShowPage);
        assertEquals(View.VISIBLE, viewer(page).getVisibility());
        assertNotNull(viewer(page).getDrawable());
        click(page, R.id.btnDone);
        // Done before 35 seconds is refused with a toast, and the page stays open.
        assertEquals("گویا هنوز صفحه را نخوانده اید", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // After 35000 ms the next button appears; pressing it records the page, so the saved page
        // becomes 008 and the total becomes 1.
        pass(35000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnNext).getVisibility());
        assertEquals("خواندم، صفحه بعد", text(page, R.id.btnNext));
        click(page, R.id.btnNext);
        assertEquals("صفحه 8", text(page, R.id.textViewPage));
        LocalData data = new LocalData(app);
        assertEquals("008", data.getPage());
        assertEquals(1, data.getTotalPage());

        // Back first closes the open image, then warns, and only the third press finishes.
        page.onBackPressed();
        assertEquals(View.GONE, viewer(page).getVisibility());
        page.onBackPressed();
        assertEquals("اگر صفحه را نخوانده‌اید برای خروج دوباره کلیک کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void doneOnTheSavedPageAddsToTheScore() {
        new LocalData(app).setPage(false, 41);
        Page page = page(null);
        // Starting the audio instead of opening the image still lets done succeed after 35 s; it
        // saves 042 and finishes, and the new Main shows a score of 1.
        click(page, R.id.btnPlayPage);
        pass(35000);
        click(page, R.id.btnDone);
        assertTrue(page.isFinishing());
        assertEquals("042", new LocalData(app).getPage());
        Main main = Robolectric.setupActivity(Main.class);
        assertEquals("امتیاز شما: 1", text(main, R.id.textView03));
    }

    @Test
    public void finishingPage604CongratulatesAndRestarts() {
        new LocalData(app).setPage(false, 604);
        // setPage with true only adds to the count, so the saved page stays 604.
        new LocalData(app).setPage(true, 0);
        assertEquals("604", new LocalData(app).getPage());
        Page page = page(null);
        click(page, R.id.btnShowPage);
        pass(35000);
        // Page 604 has no next page, so next stays invisible; done congratulates and wraps the
        // saved page to 001.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btnNext).getVisibility());
        click(page, R.id.btnDone);
        assertEquals("تبریک، شما قرآن را ختم کردید", ShadowToast.getTextOfLatestToast());
        assertEquals("001", new LocalData(app).getPage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void browsingMovesWithinTheBookWithoutRecording() throws IOException {
        image("002");
        Page page = page("1");
        View prev = page.findViewById(R.id.btnPrev);
        // Browsing from page 1 hides prev, and next moves to page 2 at once with no 35-second
        // wait.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        click(page, R.id.btnNext);
        assertEquals("صفحه 2", text(page, R.id.textViewPage));
        assertEquals(View.VISIBLE, prev.getVisibility());
        click(page, R.id.btnShowPage);
        assertNotNull(viewer(page).getDrawable());
        // The shown image gets the pinch-to-zoom touch handler.
        assertTrue(shadowOf(viewer(page)).getOnTouchListener() instanceof ImageMatrixTouchHandler);
        click(page, R.id.btnPrev);
        assertEquals(View.INVISIBLE, prev.getVisibility());

        Page last = page("603");
        click(last, R.id.btnNext);
        // Reaching 604 hides next and relabels done; done then finishes without touching the saved
        // page, which is still 001.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.btnNext).getVisibility());
        assertEquals("برگشت", text(last, R.id.btnDone));
        click(last, R.id.btnDone);
        assertTrue(last.isFinishing());
        assertEquals("001", new LocalData(app).getPage());
    }

    @Test
    public void showPageShowsTheImageOrStaysEmpty() throws IOException {
        // ShowPage uses its page extra as given in the file name; for 13 no file exists, so the
        // viewer stays empty.
        image("12");
        ShowPage shown = Robolectric.buildActivity(ShowPage.class, new Intent().putExtra("page", "12")).setup().get();
        assertNotNull(viewer(shown).getDrawable());
        assertTrue(shadowOf(viewer(shown)).getOnTouchListener() instanceof ImageMatrixTouchHandler);
        ShowPage missing = Robolectric.buildActivity(ShowPage.class, new Intent().putExtra("page", "13")).setup().get();
        assertNull(viewer(missing).getDrawable());
    }
}
