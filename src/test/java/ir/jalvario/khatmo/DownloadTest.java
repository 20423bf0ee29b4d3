/*
 * Tests fetching the page images. Once permission is granted under request code 1, the zip at the
 * data URL is downloaded to quran/pages.zip in external storage, unpacked beside it and deleted,
 * and the LocalData dl flag is set. A quran/backup.zip is unpacked instead of downloading, and a
 * failed, truncated or cancelled download leaves the flag unset. The version check, the update
 * prompt under request code 2, its install intent and the offline toasts are covered as well.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DownloadTest extends AppTest {
    /**
     * Prefix of every page image name; a page such as "002" becomes PAGE + "002.jpg".
     */
    static final String PAGE = "tarjome-taht-allafzi-qoran-karim_Page_";
    static final String[] GRANTED = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Each entry's content is its own page number, so an unpacked file can be checked byte for
     * byte.
     */
    static byte[] zip(String... pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String page : pages) {
                zip.putNextEntry(new ZipEntry(PAGE + page + ".jpg"));
                zip.write(page.getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void pageDataDownloadsAndUnpacksAfterPermission() throws IOException {
        serve("http://dl.app-site.example/bot/data/picdata.zip", zip("001", "002", "003"));
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        // Data permission is requested with code 1; a denial only toasts and leaves the stored
        // permission flag false.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, GRANTED, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("دسترسی داده نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(new LocalData(app).getPermission());

        main.onRequestPermissionsResult(1, GRANTED, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the download and anything it queues until the background queue is empty.
        runBackground();
        assertArrayEquals("002".getBytes(), Files.readAllBytes(external("quran/" + PAGE + "002.jpg").toPath()));
        assertTrue(external("quran/" + PAGE + "003.jpg").exists());
        // The downloaded zip is removed once its entries are written.
        assertFalse(external("quran/pages.zip").exists());
        assertTrue(new LocalData(app).getDl());
        assertEquals("فایل با موفقیت استخراج شد", ShadowToast.getTextOfLatestToast());

        // With dl set, imageButton01 opens SetAlarm instead of offering the data.
        click(main, R.id.imageButton01);
        assertEquals(SetAlarm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupZipIsUnpackedInsteadOfDownloading() throws IOException {
        new LocalData(app).setPermission(true);
        external("quran").mkdirs();
        // Permission is already stored, so no request is made; the backup is unpacked and deleted
        // without contacting the server.
        Files.write(external("quran/backup.zip").toPath(), zip("604"));
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.imageButton01);
        clickDialog(R.id.buttonOk);
        runBackground();
        assertTrue(external("quran/" + PAGE + "604.jpg").exists());
        assertFalse(external("quran/backup.zip").exists());
        assertTrue(new LocalData(app).getDl());
    }

    @Test
    public void failedDownloadOrUnpackIsNotMarkedDone() throws IOException {
        new LocalData(app).setPermission(true);
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        // Nothing is served, so the server answers 404; that HTTP message is toasted, the progress
        // dialog closes and dl stays false.
        runBackground();
        assertEquals("Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new LocalData(app).getDl());

        // Cutting the zip to 40 bytes lets the download succeed but makes the unpack fail, with
        // the same outcome as a failed download.
        serve("http://dl.app-site.example/bot/data/picdata.zip", Arrays.copyOf(zip("001"), 40));
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        runBackground();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new LocalData(app).getDl());
    }

    @Test
    public void cancelDeletesThePartialFile() throws IOException {
        new LocalData(app).setPermission(true);
        external("quran").mkdirs();
        // A 10-byte pages.zip is present as if partly downloaded; the progress dialog's negative
        // button cancels, and after the queued work runs the file is gone.
        Files.write(external("quran/pages.zip").toPath(), new byte[10]);
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runBackground();
        assertFalse(external("quran/pages.zip").exists());
        assertFalse(new LocalData(app).getDl());
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsIt() throws IOException {
        // vr.txt holds version 5. The first Main's background check stores it, and the second
        // Main, finding it stored, opens the update dialog at once.
        serve("http://app-site.example/bot/vr/vr.txt", "5".getBytes());
        serve("http://app-site.example/app.apk", "APK".getBytes());
        Robolectric.setupActivity(Main.class);
        runBackground();
        assertEquals("5", new LocalData(app).getVer());

        Main main = Robolectric.setupActivity(Main.class);
        clickDialog(R.id.buttonOk);
        // The update asks for permission with code 2, separate from the data request.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(2, GRANTED, new int[]{PackageManager.PERMISSION_GRANTED});
        runBackground();
        assertArrayEquals("APK".getBytes(), Files.readAllBytes(external("update/update.apk").toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI from the app's own provider authority.
        assertEquals("content", install.getData().getScheme());
        assertEquals("ir.jalvario.khatmo.share", install.getData().getAuthority());

        // At SDK 23 the install intent carries a plain file URI instead; SDK_INT is set back
        // before the assertion so the rest of the test runs at 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        main.update();
        clickDialog(R.id.buttonOk);
        runBackground();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(Uri.fromFile(external("update/update.apk")), shadowOf(main).getNextStartedActivity().getData());

        // After the update flow, the data button still reaches the download.
        serve("http://dl.app-site.example/bot/data/picdata.zip", zip("005"));
        click(main, R.id.imageButton02);
        clickDialog(R.id.buttonOk);
        runBackground();
        assertTrue(external("quran/" + PAGE + "005.jpg").exists());
    }

    @Test
    public void offlineOnlyToasts() {
        new LocalData(app).setVer("5");
        // With no active network and version 5 stored, launch only toasts about the update, and
        // the data button toasts without opening a dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Main main = Robolectric.setupActivity(Main.class);
        assertEquals("لطفا برای دریافت آپدیت به اینترنت وصل شوید", ShadowToast.getTextOfLatestToast());
        click(main, R.id.imageButton02);
        assertEquals("لطفا برای دریافت دیتا به اینترنت وصل شوید", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
