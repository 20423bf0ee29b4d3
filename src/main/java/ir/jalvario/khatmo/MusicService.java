package ir.jalvario.khatmo;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

@SuppressWarnings("ALL")
public class MusicService extends Service implements OnPreparedListener {
    String url, pos;
    MediaPlayer mMediaPlayer = null;
    LocalData data;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start replaces the track: the previous player and database handle are released.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        if (data != null)
            data.close();
        data = new LocalData(getApplicationContext());
        // A restart of the sticky service brings a null intent, and there is nothing to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Both extras are required. Missing extras throw here.
        url = intent.getExtras().getString("url");
        pos = intent.getExtras().getString("pos");
        mMediaPlayer = new MediaPlayer();
        // The partial wake lock keeps the CPU running while playing with the screen off.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(url);
        } catch (IOException e) {
            // The player can't be prepared without its source, so the service stops.
            e.printStackTrace();
            stopSelf();
            return START_NOT_STICKY;
        }
        mMediaPlayer.setOnPreparedListener(this);
        // Preparing happens asynchronously, and playback starts only in onPrepared.
        mMediaPlayer.prepareAsync();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // pos must parse as an int and is taken as milliseconds.
        mediaPlayer.seekTo(Integer.parseInt(pos));
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        // Closes the LocalData opened in onStartCommand.
        data.close();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        super.onDestroy();
    }
}
