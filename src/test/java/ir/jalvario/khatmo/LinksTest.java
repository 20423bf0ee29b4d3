/*
 * Tests the links that leave the app from Main and Donate: the pay and supporters pages, the share
 * chooser carrying the app link, and the bot link, which is aimed at a specific client package
 * once one of the known ones is installed.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LinksTest extends AppTest {

    @Test
    public void donateOpensThePayAndSupportersPages() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.buttonDonate);
        Donate donate = Robolectric.buildActivity(Donate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(donate, R.id.buttonDonate);
        // The amount dialog hides textViewText, and cancelling it starts nothing.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.textViewText).getVisibility());
        clickDialog(R.id.buttonCancel);
        assertNull(shadowOf(donate).getNextStartedActivity());

        click(donate, R.id.buttonDonate);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextInput)).setText("5000");
        clickDialog(R.id.buttonOk);
        Intent pay = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://app.example/bot/pay/pay.php?m=5000", pay.getDataString());

        click(donate, R.id.buttonSupport);
        assertEquals("http://app.example/supporters", shadowOf(donate).getNextStartedActivity().getDataString());
        donate.onBackPressed();
        // Back finishes Donate rather than being intercepted.
        assertTrue(donate.isFinishing());
    }

    @Test
    public void shareOffersTheAppLink() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.buttonShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        // The message may carry other text; the test pins only that it ends with the APK link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app-site.example/app.apk"));
    }

    @Test
    public void botOpensInTheFirstInstalledTelegramClient() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.buttonBot);
        Intent plain = shadowOf(main).getNextStartedActivity();
        assertEquals("http://t.me/sample_robot", plain.getDataString());
        // With neither client installed, no package is set and the system picks the handler.
        assertNull(plain.getPackage());

        for (String client : new String[]{"org.telegram.plus", "com.hanista.mobogram"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = client;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        click(main, R.id.buttonBot);
        Intent aimed = shadowOf(main).getNextStartedActivity();
        // The intent targets com.hanista.mobogram even though it was installed second, so the
        // app's own order of checks decides, not the install order.
        assertEquals("com.hanista.mobogram", aimed.getPackage());
        assertEquals(Intent.ACTION_VIEW, aimed.getAction());
    }
}
