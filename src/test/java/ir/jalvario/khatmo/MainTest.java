/*
 * Tests the home screen: the score line, the news badge that is refreshed on resume, the looping
 * background video, the menu toggle, the About link and the two-press exit.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class MainTest extends AppTest {

    @Test
    public void homeShowsScoreBadgeAndMenus() {
        // setPage with true adds one to the read count rather than moving the saved page, so the
        // score shows 1.
        new LocalData(app).setPage(true, 0);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertEquals("امتیاز شما: 1", text(main, R.id.textView03));
        assertEquals(View.GONE, main.findViewById(R.id.badge).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) main.findViewById(R.id.videoView));
        // The background plays from the raw back resource and loops once prepared.
        assertEquals("android.resource://ir.jalvario.khatmo/" + R.raw.back, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        LocalData data = new LocalData(app);
        data.InsertNews("a", "b");
        data.InsertNews("c", "d");
        // The badge is recomputed on resume, so two unseen news items give a visible "2".
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge).getVisibility());
        assertEquals("2", text(main, R.id.badge));
        Button badge = main.findViewById(R.id.badge);
        // The badge's line height must fit inside its fixed height minus its vertical padding.
        assertTrue(badge.getLineHeight() <= badge.getLayoutParams().height - badge.getPaddingTop() - badge.getPaddingBottom());

        // imageButton03 toggles both side menus together, and a second click hides them again.
        click(main, R.id.imageButton03);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_right).getVisibility());
        click(main, R.id.imageButton03);
        assertEquals(View.GONE, main.findViewById(R.id.menu_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_right).getVisibility());
    }

    @Test
    public void aboutOpensFromMenu() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.buttonAbout);
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backExitsOnlyOnSecondPressWithinTwoSeconds() {
        Main main = Robolectric.setupActivity(Main.class);
        main.onBackPressed();
        assertEquals("برای خروج کلید بازگشت را دوباره بزنید", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a fresh first press
        // and only the one right after it finishes.
        pass(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
