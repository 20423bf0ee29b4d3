/*
 * Base for the app's Robolectric tests. Before each test, AsyncTasks are routed to a paused
 * executor and a local HTTP server is started over a temporary folder. The HTTP proxy properties
 * point at that server, so every plain http URL the app opens is answered from files written by
 * serve. Tests then drive the UI with the click helpers, advance the main looper, and run queued
 * background work only when they call runBackground.
 */
package ir.jalvario.khatmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fileserver.FileServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app under Robolectric with its fixed URLs served by the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks wait here until runAll is called, so a test decides when downloads and unpacking
     * happen.
     */
    final PausedExecutorService background = new PausedExecutorService();
    @Rule public TemporaryFolder served = new TemporaryFolder();
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the system choose a free port, which the next lines read back.
        server = FileServer.start(served.getRoot(), 0);
        // Routing through a proxy lets the app keep its absolute URLs; each URL's host then
        // becomes the first folder under served.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the queued AsyncTasks, then what they post back to the main thread. */
    void runBackground() {
        // Repeats because work run on the main thread can queue further background tasks, and the
        // loop ends only when nothing is left queued.
        do {
            background.runAll();
            idle();
        } while (background.hasQueuedTasks());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    void serve(String url, byte[] data) throws IOException {
        URL u = new URL(url);
        // A URL with host h and path /a/b.zip maps to served/h/a/b.zip, so the file sits where a
        // request for that URL, arriving through the proxy, is answered from.
        File file = new File(served.getRoot(), u.getHost() + u.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** A file under the app's folder in external storage. */
    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/ir.jalvario.khatmo/files/" + path);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Main with the page data present. */
    Main mainWithData() {
        // Stored before setupActivity so that Main's creation already sees the data as present.
        new LocalData(app).setDl(true);
        return Robolectric.setupActivity(Main.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
