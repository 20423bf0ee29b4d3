/*
 * Covers audio on the reading screen: picking a qari in Main's dialog, playing recitation and
 * translation files from external storage in Page's VideoView, streaming or downloading
 * translation audio that is missing, and handing playback to MusicService when Page pauses. Local
 * files are written by audio, and remote audio is either served through AppTest's proxy or made to
 * fail through ShadowMediaPlayer.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends AppTest {
    /**
     * Translation audio for page 8, with the page number padded to three digits in the file name.
     */
    static final String TRANSLATION = "http://app-server.example/bot/khatm/data/audiotranslat/Page_T_008.mp3";

    /**
     * Three bytes are enough because only the file's presence and path matter; the shadow
     * VideoView does not decode it.
     */
    static File audio(String path) throws IOException {
        File file = external(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    static VideoView video(Page page) {
        return (VideoView) page.findViewById(R.id.videoView);
    }

    static boolean checked(ListView list, int row) {
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.radioButton)).isChecked();
    }

    @Test
    public void chosenReciterIsSavedOnConfirmOnly() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.buttonQari);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.qariList);
        // Nine rows are offered, and row 1 starts checked, matching the stored default that
        // survives the cancel below.
        assertEquals(9, list.getAdapter().getCount());
        assertTrue(checked(list, 1));
        list.getChildAt(2).performClick();
        idle();
        assertTrue(checked(list, 2));
        assertFalse(checked(list, 1));
        // Cancel discards the choice made in the list, so the stored value stays Alafasy; only
        // confirm writes row 2's value.
        clickDialog(R.id.buttonCancel);
        assertEquals("Alafasy", new LocalData(app).getQari());

        click(main, R.id.buttonQari);
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.qariList);
        list.getChildAt(2).performClick();
        clickDialog(R.id.buttonConfirm);
        assertEquals("Parhizgar", new LocalData(app).getQari());
    }

    @Test
    public void localAudioPlaysAndTheTogglesStopResumeAndSwitch() throws IOException {
        new LocalData(app).setQari("Maher");
        File recitation = audio("qari/Maher/001.mp3"), translation = audio("tarjome/001.mp3");
        // With no page extra and nothing saved, Page opens page 001, which is why both files are
        // named 001.mp3.
        Page page = PageTest.page(null);
        VideoView video = video(page);
        click(page, R.id.btnPlayPage);
        assertEquals(recitation.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // Pausing and resuming through the same toggle keeps the 5000 ms position instead of
        // restarting the file.
        video.seekTo(5000);
        click(page, R.id.btnPlayPage2);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        click(page, R.id.btnPlayPage2);
        assertTrue(video.isPlaying());
        assertEquals(5000, video.getCurrentPosition());

        // The translation toggle swaps the VideoView's path from the recitation to the translation
        // file, and a second press pauses it.
        click(page, R.id.btnPlayTranslation2);
        assertEquals(translation.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        click(page, R.id.btnPlayTranslation2);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void missingAudioStreamsOrDownloads() throws IOException {
        Page page = PageTest.page("8");
        // No translation file exists, so a dialog asks first; OK streams straight from the remote
        // URL.
        click(page, R.id.btnPlayTranslation);
        clickDialog(R.id.buttonOk);
        assertEquals(TRANSLATION, shadowOf(video(page)).getVideoPath());

        click(page, R.id.btnPlayTranslation);
        // Cancel while the stored permission flag is false only asks for media access.
        clickDialog(R.id.buttonCancel);
        assertEquals("لطفا اجازه دسترسی به مدیا را فعال کنید", ShadowToast.getTextOfLatestToast());

        // With the flag true, cancel downloads instead: the two served bytes land in
        // tarjome/008.mp3 once runBackground runs the task, and playback then uses the local file.
        new LocalData(app).setPermission(true);
        serve(TRANSLATION, new byte[]{9, 9});
        click(page, R.id.btnPlayTranslation);
        clickDialog(R.id.buttonCancel);
        runBackground();
        File saved = external("tarjome/008.mp3");
        assertEquals(2, saved.length());
        assertEquals(saved.getPath(), shadowOf(video(page)).getVideoPath());
        assertTrue(video(page).isPlaying());
    }

    @Test
    public void playbackMovesToTheServiceWhilePaused() throws IOException {
        File recitation = audio("qari/Alafasy/001.mp3");
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        click(controller.get(), R.id.btnPlayPage);
        // The position travels as a string extra, so seeking to 1500 ms gives pos "1500".
        video(controller.get()).seekTo(1500);
        controller.pause();
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
        assertEquals(recitation.getPath(), music.getStringExtra("url"));
        assertEquals("1500", music.getStringExtra("pos"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is ongoing, and its content intent reopens Page.
        Notification ongoing = shadowOf(notifications).getNotification(1);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Page.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // Resuming stops MusicService and clears the notification, returning playback to the
        // activity.
        controller.resume();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());

        // Registers a 60000 ms duration for the file so that the shadow player can prepare and
        // seek to 1500.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recitation.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService service = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1).get();
        idle();
        MediaPlayer player = service.mMediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(1500, player.getCurrentPosition());

        // A new url that fails to load puts the player in END and makes the service stop itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TRANSLATION), new IOException());
        service.onStartCommand(new Intent().putExtra("url", TRANSLATION).putExtra("pos", "0"), 0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        MusicService restarted = Robolectric.buildService(MusicService.class).create().get();
        // A null intent, as after a restart by the system, also makes the service stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
