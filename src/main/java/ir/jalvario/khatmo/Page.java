/*
 * Shows one numbered page, 1 to 604, with a recitation or translation MP3 played through a
 * VideoView and an optional zoomable page image over it. The screen runs in two modes, chosen by
 * whether the launching intent carries extras. Without extras the page comes from LocalData, and
 * btnDone finishes only after a 35-second timer has set readPage. With a "page" extra the user
 * browses freely with prev and next. play() builds the local MP3 path from root, the qari flag and
 * pageNum, and when the file is absent it offers streaming or a DownloadTask; onPause and onResume
 * carry the playback position through LocalData, MusicService and an ongoing notification.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import java.io.File;
import java.util.Locale;

/**
 * The anonymous listeners created in onCreate all read and write these fields, so pageInt,
 * pageNum, isQari, stopPosition and readPage are the state that ties the buttons together.
 */
public class Page extends Activity {
    VideoView videoView;
    TextView page;
    Button prev, next, playTranslation2, playPage2, buttonBack;
    Animation expandOut, expandIn;
    /**
     * Millisecond offset at which a paused track resumes; 0 means the track is started again
     * instead of sought. It is reset on completion and when switching between recitation and
     * translation.
     */
    Integer stopPosition = 0;
    Intent music;
    NotificationManager notificationManager;
    /**
     * readPage is set only by the 35-second timers and gates btnDone when there are no extras.
     * isQari records which kind of track play() last loaded: true for recitation, false for
     * translation.
     */
    Boolean readPage = false, isQari = false;
    int pageInt;
    /**
     * pageNum is pageInt zero-padded to three digits and is used in file names and URLs, so it
     * must be refreshed whenever pageInt changes. root is the storage path below the external
     * storage directory.
     */
    String pageNum, root;
    public MediaController mediacontroller;
    /**
     * A null value selects the progress mode and a non-null value the browse mode; many handlers
     * below branch on this.
     */
    Bundle extras;
    /**
     * Whether the track was playing at pause or at state save, so onResume knows whether to
     * restart it.
     */
    boolean playing;
    File file;
    ImageView viewer;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    LocalData localData;
    AlertDialog alertDialog;
    LinearLayout menu;
    /**
     * Set by a first back press in progress mode and cleared 2000 ms later, so only a second press
     * within that window leaves.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        LinearLayout rl = (LinearLayout) findViewById(R.id.activity_page);
        ViewCompat.setLayoutDirection(rl, ViewCompat.LAYOUT_DIRECTION_LTR);
        setFontForContainer((ViewGroup) findViewById(R.id.activity_page));
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // Relative path such as "/Android/data/<package>/files/", later appended to the external
        // storage directory for both images and audio.
        root = "/Android/data/" + packageName + "/files/";

        viewer = (ImageView) findViewById(R.id.viewer);
        localData = new LocalData(this);
        extras = getIntent().getExtras();
        page = (TextView) findViewById(R.id.textViewPage);
        next = (Button) findViewById(R.id.btnNext);
        prev = (Button) findViewById(R.id.btnPrev);
        menu = (LinearLayout) findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        if (extras == null) {
            pageInt = Integer.parseInt(localData.getPage());
            // Locale.ENGLISH keeps ASCII digits under any device locale, so page 42 becomes "042"
            // and matches the file names.
            pageNum = String.format(Locale.ENGLISH, "%03d", pageInt);
            page.setText("صفحه " + Integer.valueOf(pageNum));
        } else {
            pageInt = Integer.parseInt(extras.getString("page"));
            page.setText("صفحه " + pageInt);
            pageNum = String.format(Locale.ENGLISH, "%03d", pageInt);
        }
        // Restores the position and playing flag saved in onSaveInstanceState, for example after a
        // rotation.
        if (savedInstanceState != null) {
            stopPosition = savedInstanceState.getInt("position");
            playing = savedInstanceState.getBoolean("play");
        }
        // Registers the call listener, which onDestroy unregisters with LISTEN_NONE.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        final Button btnDone = (Button) findViewById(R.id.btnDone);
        final Button showPage = (Button) findViewById(R.id.btnShowPage);
        final Button playPage = (Button) findViewById(R.id.btnPlayPage);
        final Button playTranslation = (Button) findViewById(R.id.btnPlayTranslation);
        playPage2 = (Button) findViewById(R.id.btnPlayPage2);
        playTranslation2 = (Button) findViewById(R.id.btnPlayTranslation2);
        buttonBack = (Button) findViewById(R.id.buttonBack);

        expandOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_out);
        expandIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in);
        expandOut.setFillEnabled(true);
        expandIn.setFillEnabled(true);

        // Navigation is hidden at the bounds, and in progress mode it stays hidden until the read
        // timer reveals next.
        if (pageInt == 604 || extras == null)
            next.setVisibility(View.INVISIBLE);
        if (pageInt == 1 || extras == null)
            prev.setVisibility(View.INVISIBLE);


        // Toggles the recitation from the overlay. If the recitation is playing, it pauses and
        // keeps the position. If the translation is playing, it discards the position and starts
        // the recitation through playPage, which also arms a read timer. When nothing plays, a
        // paused recitation at 12000 ms is sought to 12000 and resumed; otherwise the track starts
        // fresh.
        playPage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playPage2.startAnimation(expandOut);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPage2.setText("پخش صوت");
                    if (isQari)
                        stopPosition = videoView.getCurrentPosition();
                    else {
                        stopPosition = 0;
                        playTranslation2.setText("پخش ترجمه");
                        playPage.performClick();
                    }
                } else {
                    if (isQari && stopPosition != 0) {
                        videoView.seekTo(stopPosition);
                        videoView.start();
                    } else playPage.performClick();
                }
            }
        });
        // Mirror of playPage2 for the translation: keeps the position when pausing the
        // translation, and switches to a fresh translation through playTranslation when the
        // recitation was playing.
        playTranslation2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playTranslation2.startAnimation(expandOut);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playTranslation2.setText("پخش ترجمه");
                    if (!isQari)
                        stopPosition = videoView.getCurrentPosition();
                    else {
                        stopPosition = 0;
                        playPage2.setText("پخش صوت");
                        playTranslation.performClick();
                    }
                } else {
                    if (!isQari && stopPosition != 0) {
                        videoView.seekTo(stopPosition);
                        videoView.start();
                    } else playTranslation.performClick();
                }
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                next.startAnimation(expandOut);
                // In progress mode next appears only after the timer. Tapping it stops playback,
                // clears readPage, records through localData.setPage(true, 0) and shows a toast,
                // then continues with the same page step as browse mode.
                if (extras == null) {
                    if (videoView.isPlaying()) videoView.stopPlayback();
                    next.setVisibility(View.INVISIBLE);
                    readPage = false;
                    localData.setPage(true, 0);
                    pageNum = localData.getPage();
                    Toast toast = Toast.makeText(getApplicationContext(), "صفحه قبل ثبت شد", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Moves one page forward within 1..604, for example 603 to 604, which also hides
                // next.
                if (pageInt < 604) {
                    page.startAnimation(expandIn);
                    pageInt++;
                    page.setText("صفحه " + pageInt);
                    pageNum = String.format(Locale.ENGLISH, "%03d", pageInt);
                    // prev is restored only in browse mode; progress mode keeps it hidden.
                    if (prev.getVisibility() == View.INVISIBLE && extras != null)
                        prev.setVisibility(View.VISIBLE);
                    if (pageInt == 604) next.setVisibility(View.INVISIBLE);
                }
            }
        });
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                prev.startAnimation(expandOut);
                // Steps back one page; reaching page 1 hides prev, and any step re-shows next.
                if (pageInt > 1) {
                    page.startAnimation(expandIn);
                    pageInt--;
                    page.setText("صفحه " + pageInt);
                    pageNum = String.format(Locale.ENGLISH, "%03d", pageInt);
                    if (next.getVisibility() == View.INVISIBLE)
                        next.setVisibility(View.VISIBLE);
                    if (pageInt == 1) {
                        prev.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        if (extras != null)
            btnDone.setText("برگشت");
        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDone.startAnimation(expandOut);
                // In progress mode it finishes only after readPage is set. When the stored page
                // equals 604 it shows a toast and calls setPage(false, 1); otherwise it calls
                // setPage(true, 0). Browse mode always just finishes.
                if (extras == null) {
                    if (readPage) {
                        if (Integer.valueOf(localData.getPage()) == 604) {
                            Toast.makeText(getApplicationContext(), "تبریک، شما قرآن را ختم کردید", Toast.LENGTH_LONG).show();
                            localData.setPage(false, 1);
                        } else {
                            localData.setPage(true, 0);
                        }
                        Page.this.finish();
                        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "گویا هنوز صفحه را نخوانده اید", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Page.this.finish();
                    overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
                }
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resetting the offset makes the next play tap start the finished track from the
                // beginning instead of seeking to its end.
                stopPosition = 0;
            }
        });
        // In the audio-only view, where the viewer is GONE, hide() is suppressed so the controller
        // stays on screen. The back key there hides it and stops playback. The event is always
        // consumed, so a back press while the viewer is visible does nothing here.
        mediacontroller = new MediaController(this) {
            @Override
            public void hide() {
                if (viewer.getVisibility() == View.VISIBLE)
                    super.hide();
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean ret = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (viewer.getVisibility() == View.GONE) {
                        super.hide();
                        videoView.stopPlayback();
                    }
                } else ret = super.dispatchKeyEvent(event);
                return ret;
            }
        };
        videoView.setMediaController(mediacontroller);
        mediacontroller.setMediaPlayer(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Overlay buttons show the stop label only when the image overlay is visible, for
                // the track kind play() chose.
                if (viewer.getVisibility() == View.VISIBLE) {
                    if (isQari)
                        playPage2.setText("توقف صوت");
                    else
                        playTranslation2.setText("توقف ترجمه");
                }
                videoView.start();
                if (viewer.getVisibility() == View.GONE)
                    mediacontroller.show(0); //permanent mediacontrolloer
                afChangeListener = null;
                AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        });
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBack.startAnimation(expandOut);
                onBackPressed();
            }
        });
        // Opens the image overlay, labels the playing track's stop button, and hides the
        // controller. It starts the read timer and attaches pinch-to-zoom before loading the page
        // bitmap.
        showPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.VISIBLE);
                viewer.setVisibility(View.VISIBLE);
                playTranslation2.setVisibility(View.VISIBLE);
                if (videoView.isPlaying())
                    if (isQari)
                        playPage2.setText("توقف صوت");
                    else
                        playTranslation2.setText("توقف ترجمه");
                // Only onFinish matters: after 35 seconds readPage becomes true, and next is
                // labelled and revealed unless the stored page is 604.
                CountDownTimer timer = new CountDownTimer(35000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (Integer.valueOf(localData.getPage()) != 604) {
                            next.setText("خواندم، صفحه بعد");
                            next.setVisibility(View.VISIBLE);
                        }
                        readPage = true;
                    }
                };
                timer.start();
                showPage.startAnimation(expandOut);
                viewer.setVisibility(View.VISIBLE);
                if (mediacontroller.isShowing())
                    mediacontroller.hide();
                viewer.setOnTouchListener(new ImageMatrixTouchHandler(getApplicationContext()));
                // For page 5 the path ends in
                // "quran/tarjome-taht-allafzi-qoran-karim_Page_005.jpg". When the file is missing,
                // the viewer keeps whatever image it had.
                File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + root + "quran/" + "tarjome-taht-allafzi-qoran-karim_Page_" + pageNum + ".jpg");
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    viewer.setImageBitmap(myBitmap);
                }
            }
        });
        playTranslation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playTranslation.startAnimation(expandOut);
                play("tarjome", false);
            }
        });
        playPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starting the recitation also counts as reading: 35 seconds after the tap,
                // readPage becomes true even if playback stopped.
                CountDownTimer timer = new CountDownTimer(35000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        readPage = true;
                    }
                };
                timer.start();
                playPage.startAnimation(expandOut);
                // Recitation uses the reader name stored in LocalData as the folder and URL key,
                // with the qari flag set.
                play(localData.getQari(), true);
            }
        });
    }


    /**
     * Path examples for page 5: a recitation with type "x" maps to root + "qari/x/005.mp3", and a
     * translation maps to root + "tarjome/005.mp3". isQari is set before anything else, so the
     * overlay toggles know which track is loaded even if the file must be fetched.
     */
    private void play(final String type, Boolean qari) {
        isQari = qari;
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), root + (qari ? "qari/" : "") + type + "/" + pageNum + ".mp3");
        // With no local file, a custom dialog offers two actions: the ok button streams from
        // localData.getLink(type) + pageNum + ".mp3", and the cancel button downloads that same
        // URL.
        if (!file.exists()) {
            //make dialog show ok and cancel
            LayoutInflater inflater = this.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = inflater.inflate(R.layout.dialog_custom, null);
            builder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
            title.setText("پخش");
            setFont(title);

            TextView message = (TextView) dialogView.findViewById(R.id.textViewText);
            message.setVisibility(View.GONE);

            EditText input = (EditText) dialogView.findViewById(R.id.editTextInput);
            input.setVisibility(View.GONE);

            Button ok = (Button) dialogView.findViewById(R.id.buttonOk);
            setFont(ok);

            Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);
            setFont(cancel);

            ok.setText("پخش آنلاین");
            ok.setCompoundDrawables(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_arrow_black_24dp, null), null);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag keeps the playing source so onPause can pass it to MusicService as
                    // the "url" extra.
                    videoView.setVideoPath(localData.getLink(type) + pageNum + ".mp3");
                    Log.e("link", localData.getLink(type) + pageNum + ".mp3");
                    videoView.setTag(localData.getLink(type) + pageNum + ".mp3");
                    videoView.start();
                    AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    alertDialog.dismiss();
                }
            });

            cancel.setText("دریافت");
            cancel.setCompoundDrawables(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_download_black_24dp, null), null);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The download runs only when LocalData reports the permission. Its callback
                    // plays the saved file at the path built above unless the task reports
                    // cancellation, and it dismisses the dialog either way.
                    if (localData.getPermission()) {
                        new DownloadTask(Page.this, pageNum, type, "mp3", "1024", new DownloadTask.AsyncResponse() {
                            @Override
                            public void cancel(Boolean cancelled) {
                                if (!cancelled) {
                                    videoView.setVideoPath(file.getPath());
                                    videoView.setTag(file.getPath());
                                    videoView.start();
                                    AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                    am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                                            AudioManager.AUDIOFOCUS_GAIN);
                                    alertDialog.dismiss();
                                }
                                alertDialog.dismiss();
                            }
                        }).execute(localData.getLink(type) + pageNum + ".mp3");
                    } else {
                        alertDialog.dismiss();
                        Toast.makeText(Page.this, "لطفا اجازه دسترسی به مدیا را فعال کنید", Toast.LENGTH_LONG).show();
                    }
                }
            });

            alertDialog = builder.create();
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // When there is no active network, a toast asks the user to connect.
            if (isNetworkConnected()) {
                alertDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();

            }
            alertDialog.show();
        } else {
            // A local file plays straight away; onPrepared also calls start and shows the
            // controller once the player is ready.
            videoView.setVideoPath(file.getPath());
            videoView.setTag(file.getPath());
            videoView.start();
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    @Override
    protected void onDestroy() {
        // notificationManager and music are assigned only in onPause while playing, so in other
        // cases these calls throw and the catch ignores them.
        try {
            notificationManager.cancel(1);
            stopService(music);
        } catch (Exception e) {
        }
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The position goes to LocalData as well, because onResume seeks to localData.getPos()
        // rather than to the field.
        stopPosition = videoView.getCurrentPosition();
        localData.setPos(stopPosition);

        playing = videoView.isPlaying();
        // If audio is playing when the screen leaves the foreground, MusicService receives the
        // source and the position as a string. Notification 1 is posted as ongoing, and tapping it
        // opens Page again.
        if (videoView.isPlaying()) {
            music = new Intent(this, MusicService.class);
            music.putExtra("url", videoView.getTag().toString());
            music.putExtra("pos", "" + videoView.getCurrentPosition());
            startService(music);
            Intent i = new Intent(this, Page.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("ختمو")
                            .setOngoing(true)
                            .setContentIntent(pendingIntent)
                            .setContentText("درحال پخش قرآن");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, mBuilder.build());
        }
        super.onPause();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true when any active network exists; it does not test whether the stream URL is
        // reachable.
        return (cm.getActiveNetworkInfo() != null);
    }

    @Override
    public void onBackPressed() {
        // In the audio-only view, back pauses playback. Browse mode leaves at once. Progress mode
        // leaves only on a second press within 2000 ms of the first, which shows a toast and arms
        // the flag.
        if (viewer.getVisibility() == View.GONE) {
            videoView.pause();
            if (extras == null) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
                    return;
                }
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
            }
            if (extras == null) {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "اگر صفحه را نخوانده‌اید برای خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // With the overlay open, back only closes it and restores the permanent controller if
            // audio is playing.
            menu.setVisibility(View.GONE);
            viewer.setVisibility(View.GONE);
            if (videoView.isPlaying())
                mediacontroller.show(0);
        }
    }

    @Override
    protected void onResume() {
        // Stops the background copy of playback and its notification, then seeks to the position
        // saved in onPause and restarts only if it had been playing.
        try {
            notificationManager.cancel(1);
            stopService(music);
        } catch (Exception e) {
        } finally {
            if (stopPosition != null) {
                videoView.seekTo(localData.getPos());
                if (playing)
                    videoView.start();
            }
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the flag and offset read back in onCreate, then pauses so playback does not
        // continue behind the saved state.
        savedInstanceState.putBoolean("play", playing);
        savedInstanceState.putInt("position", stopPosition);
        videoView.pause();
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Recursively applies the asset font to every TextView in the tree, which includes Buttons and
     * EditTexts because they subclass TextView.
     */
    private void setFontForContainer(ViewGroup fontContainer) {
        for (int i = 0; i < fontContainer.getChildCount(); i++) {
            View contentLayout = fontContainer.getChildAt(i);
            if (contentLayout instanceof TextView)
                ((TextView) contentLayout).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
            else if (contentLayout instanceof ViewGroup)
                setFontForContainer((ViewGroup) contentLayout);
        }
    }

    void setFont(View v) {
        // The TextView branch catches EditText and Button as well, so every view reaching it gets
        // the font through that first check.
        if (v instanceof TextView) ((TextView) v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        else if (v instanceof EditText) ((EditText) v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        else if (v instanceof Button) ((Button) v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
    }

    public static void updateUI(String intentData) {
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        //telephony
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Playback pauses only when a call starts ringing; no later call state resumes it.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                videoView.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
