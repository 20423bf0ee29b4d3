/*
 * Drives the app's home screen: it plays a looping background video, shows the user's score and a
 * news badge from LocalData, and sends each tap through onClick to another screen or to a dialog.
 * Page-data and update downloads go through dl() or update(), which either start a DownloadTask at
 * once or ask for storage permissions first, in which case onRequestPermissionsResult starts the
 * matching download by request code. A background GetData task stores the newest version text,
 * which onCreate compares with the installed versionCode to decide whether to offer update().
 * LocalData, the current alertDialog and the openPage flag are shared by the dialogs and lifecycle
 * methods, and the badge is refreshed by onCreate, onResume and a local broadcast receiver.
 */
package ir.jalvario.khatmo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import co.ronash.pushe.Pushe;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Acts as its own click listener: the news frame and every button registered in onCreate route to
 * onClick, which dispatches on the view id.
 */
public class Main extends Activity implements View.OnClickListener {

    Button qari, bot, donate, share, about, alarm, open, menu;
    FrameLayout status, news;
    LinearLayout menuRight, menuLeft;
    TextView score;
    LocalData localData;
    EditText textInput;
    /**
     * Tracks the two steps of the page-open dialog: false while it offers its two choices, true
     * once the number field is shown; it is reset on a successful open, on dismiss and on back
     * press so each new dialog starts at the first step.
     */
    Boolean openPage = false;
    Button ok, cancel;
    Button badge;
    /**
     * Receives local "update_badge" broadcasts; registered in onCreate and unregistered in
     * onDestroy. It can only show or update the badge, and when the count is zero it leaves the
     * badge as it is, so hiding happens in onCreate and onResume.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a bundle under "status" holding a string under the same key; only the
            // string's presence matters, its content is never read.
            Bundle b = intent.getBundleExtra("status");
            String m = b.getString("status");
            if (m != null && localData.GetNewsCount(false) != 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(localData.GetNewsCount(false) + "");
            }
        }
    };
    /**
     * Shared by every dialog this activity builds (page chooser, reciter chooser, data download,
     * update); each button listener dismisses whatever dialog is stored here at click time, so
     * only the most recently created one is reachable through it.
     */
    public AlertDialog alertDialog;
    /**
     * Set in onCreate and read both by the download dialog and by onRequestPermissionsResult, so
     * the same archive is fetched whether or not a permission prompt came first.
     */
    String pagesUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Applies the asset typeface to every text view in the layout tree; views inflated later
        // for dialogs get it through setFont instead.
        setFontForContainer((ViewGroup) findViewById(R.id.activity_main));

        Pushe.initialize(this, true);

        //----------------------------------------------------------------Layout direction & Fonts
        localData = new LocalData(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_main);
        // Forces left-to-right layout on the root so the arrangement does not mirror on a device
        // set to a right-to-left locale.
        ViewCompat.setLayoutDirection(rl, ViewCompat.LAYOUT_DIRECTION_LTR);
        //----------------------------------------------------------------VAR
        score = (TextView) findViewById(R.id.textView03);
        score.setText("امتیاز شما: " + localData.getTotalPage());

        badge = (Button) findViewById(R.id.badge);
        // Hides the badge entirely when the count is zero instead of showing "0".
        if (localData.GetNewsCount(false) != 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(localData.GetNewsCount(false) + "");
        } else {
            badge.setVisibility(View.GONE);
        }

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The version fetch runs in the background, and its onPostExecute is posted to the
            // main thread, so it cannot run before onCreate returns. The comparison below
            // therefore sees the version saved on an earlier launch; a newly fetched value only
            // takes effect on the next start.
            new GetData().execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;

        // The stored text is parsed as an int and compared with this build's versionCode; for
        // example a stored "14" against versionCode 12 opens the update dialog, while "12" or "11"
        // does nothing.
        if (Integer.valueOf(localData.getVer()) > version) {
            update();
        }

        // Registered after the badge is first set, so broadcasts only refresh it from here on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("update_badge"));
        Log.e("version", localData.getVer());
        //---------------------------------------------------------------VIEW REFERENCE
        status = (FrameLayout) findViewById(R.id.imageView);
        news = (FrameLayout) findViewById(R.id.news);
        bot = (Button) findViewById(R.id.buttonBot);
        donate = (Button) findViewById(R.id.buttonDonate);
        qari = (Button) findViewById(R.id.buttonQari);
        share = (Button) findViewById(R.id.buttonShare);
        about = (Button) findViewById(R.id.buttonAbout);
        alarm = (Button) findViewById(R.id.imageButton01);
        open = (Button) findViewById(R.id.imageButton02);
        menu = (Button) findViewById(R.id.imageButton03);
        menuLeft = (LinearLayout) findViewById(R.id.menu_left);
        menuRight = (LinearLayout) findViewById(R.id.menu_right);
        //---------------------------------------------------------------VIEW LISTENERS
        news.setOnClickListener(this);
        bot.setOnClickListener(this);
        donate.setOnClickListener(this);
        qari.setOnClickListener(this);
        share.setOnClickListener(this);
        about.setOnClickListener(this);
        alarm.setOnClickListener(this);
        open.setOnClickListener(this);
        menu.setOnClickListener(this);
        //--------------------------------------------------------------Animation
        Animation expandIn = AnimationUtils.loadAnimation(this, R.anim.expand_in);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // One expandIn instance is started on all six views so they animate together.
        alarm.startAnimation(expandIn);
        open.startAnimation(expandIn);
        menu.startAnimation(expandIn);
        news.startAnimation(expandIn);
        bot.startAnimation(expandIn);
        status.startAnimation(expandIn);
        //--------------------------------------------------------------VIDEO BACK
        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        // Builds an android.resource URI from the package name and the raw resource id so
        // VideoView can play the bundled clip.
        String UrlPath = "android.resource://" + getPackageName() + "/" + R.raw.back;
        videoView.setVideoURI(Uri.parse(UrlPath));
        //Loop
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();
        //--------------------------------------------------------------Check Permissions
        pagesUrl = "http://dl.app-site.example/bot/data/picdata.zip";

        // Below API 22 storage access is granted at install time, so the flag is stored as granted
        // here; on API 22 itself dl() and update() also skip the prompt because their check is for
        // versions above 22.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {

            localData.setPermission(true);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            localData.setPermission(true);

            if (requestCode == 1) {
                // The callback here ignores the cancel result, so nothing is written through setDl
                // on this path.
                new DownloadTask(this, "pages", "image", "zip", "1024", new DownloadTask.AsyncResponse() {
                    @Override
                    public void cancel(Boolean cancel) {

                    }
                }).execute(pagesUrl);
            } else {
                new DownloadTask(this, "update", "apk", "apk", "1024", new DownloadTask.AsyncResponse() {
                    @Override
                    public void cancel(Boolean cancel) {

                    }
                }).execute(localData.getLink());

            }

        } else {

            Toast.makeText(this, "دسترسی داده نشد", Toast.LENGTH_SHORT).show();

            // Storing the denial means the next tap on a download button asks again, since dl()
            // and update() request whenever the flag is false.
            localData.setPermission(false);
        }
    }

    @Override
    protected void onResume() {

        // Sets the video source again on every resume so the background plays again after
        // returning from another screen.
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        //Uri to video in resources folder
        String UrlPath = "android.resource://" + getPackageName() + "/" + R.raw.back;
        videoView.setVideoURI(Uri.parse(UrlPath));
        //Loop
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();

        // Score and badge are re-read on each return so they show whatever LocalData holds now.
        score.setText("امتیاز شما: " + localData.getTotalPage());

        if (localData.GetNewsCount(false) != 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(localData.GetNewsCount(false) + "");
        } else {
            badge.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // Every tapped view plays expand_out first, whatever action follows.
        Animation expandOut = AnimationUtils.loadAnimation(this, R.anim.expand_out);
        expandOut.setFillEnabled(true);
        view.startAnimation(expandOut);

        Intent i;

        switch (view.getId()) {
            case R.id.news:


                // News is opened only when GetNewsCount(true) is non-zero; otherwise a toast
                // appears at the top of the screen and nothing else happens.
                if (localData.GetNewsCount(true) == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "خبری وجود ندارد", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    i = new Intent(this, News.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
                }

                break;
            case R.id.buttonBot:

                // OpenBot declares the checked exception, so the call must be wrapped even though
                // it catches its own failures.
                try {
                    OpenBot();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.buttonDonate:

                i = new Intent(this, Donate.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

                break;
            case R.id.buttonQari:

                ChooseQari();

                break;
            case R.id.buttonShare:

                Share();

                break;
            case R.id.buttonAbout:

                i = new Intent(this, About.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

                break;
            case R.id.imageButton01:

                // The alarm screen opens only once the page data is marked downloaded through
                // setDl; otherwise the download dialog is offered.
                if (localData.getDl())
                {
                    i = new Intent(this, SetAlarm.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
                }
                else
                    dl();

                break;
            case R.id.imageButton02:

                // Same gate for the page chooser: without downloaded data dl() is shown instead.
                if (localData.getDl())

                {
                    LayoutInflater inflater = getLayoutInflater();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // dialog_custom is a shared layout; here its message text and number field
                    // start hidden and the two buttons are relabelled as the two choices.
                    final View dialogView = inflater.inflate(R.layout.dialog_custom, null);

                    builder.setView(dialogView);

                    // Final so the ok listener can change the title when the dialog switches to
                    // number entry.
                    final TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
                    setFont(title);
                    title.setText("انتخاب کنید");

                    TextView text = (TextView) dialogView.findViewById(R.id.textViewText);
                    text.setVisibility(View.GONE);
                    // Kept in fields rather than locals because the ok listener reads textInput
                    // and relabels ok on its later clicks.
                    textInput = (EditText) dialogView.findViewById(R.id.editTextInput);
                    textInput.setVisibility(View.GONE);
                    ok = (Button) dialogView.findViewById(R.id.buttonOk);
                    setFont(ok);
                    setFont(textInput);
                    cancel = (Button) dialogView.findViewById(R.id.buttonCancel);
                    setFont(cancel);
                    // Removes any icons the shared layout's buttons carry so only the relabelled
                    // text shows.
                    cancel.setCompoundDrawables(null, null, null, null);
                    ok.setCompoundDrawables(null, null, null, null);

                    ok.setText("باز کردن صفحه دلخواه");
                    cancel.setText("باز کردن صفحه ختم");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The first click switches to entry mode by showing the field,
                            // relabelling ok and hiding the other choice; later clicks validate
                            // the typed number.
                            title.setText("صفحه 1 تا 604");

                            if (!openPage) {
                                openPage = true;

                                textInput.setVisibility(View.VISIBLE);
                                ok.setText("باز کردن");
                                cancel.setVisibility(View.GONE);

                            } else {
                                if (!textInput.getText().toString().isEmpty()) {
                                    int chosen = 0;
                                    try {
                                        chosen = Integer.valueOf(textInput.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // Too many digits for an int: out of range like any number past 604.
                                    }
                                    // Valid pages are 1 to 604; text that fails to parse leaves
                                    // chosen at 0 and is rejected like any out-of-range value. For
                                    // example "604" opens, while "605" and "0" show the range
                                    // toast. The raw text is passed on as the extra, so "007"
                                    // passes the check as 7 but arrives as "007".
                                    if (chosen > 0 && chosen < 605) {
                                        Intent i = new Intent(Main.this, Page.class);
                                        i.putExtra("page", textInput.getText().toString());
                                        startActivity(i);
                                        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

                                        openPage = false;
                                        // The flag is reset here as well as in the dismiss
                                        // listener, which resets it again when dismiss runs.
                                        alertDialog.dismiss();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "صفحات بین 1 تا 604 می باشد", Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "صفحات بین 1 تا 604 می باشد", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opens Page with no page extra, unlike the ok branch.
                            Intent i = new Intent(Main.this, Page.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

                            alertDialog.dismiss();
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Resets the two-step state however the dialog closes, including back or an
                    // outside tap, so a reopened dialog starts at its first step.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            openPage = false;

                        }
                    });
                    alertDialog.show();
                }
                else
                    dl();

                break;
            case R.id.imageButton03:

                // Both side menus toggle together and menuRight's visibility decides the
                // direction, so they stay in step as long as only this branch changes them.
                if (menuRight.getVisibility() == View.GONE) {
                    Animation an = AnimationUtils.loadAnimation(Main.this, R.anim.menu_in_right);
                    Animation an2 = AnimationUtils.loadAnimation(Main.this, R.anim.menu_in_left);
                    menuRight.startAnimation(an);
                    menuLeft.startAnimation(an2);
                    menuLeft.setVisibility(View.VISIBLE);
                    menuRight.setVisibility(View.VISIBLE);
                } else {
                    Animation an = AnimationUtils.loadAnimation(Main.this, R.anim.menu_out_right);
                    Animation an2 = AnimationUtils.loadAnimation(Main.this, R.anim.menu_out_left);
                    menuRight.startAnimation(an);
                    menuLeft.startAnimation(an2);
                    menuLeft.setVisibility(View.GONE);
                    menuRight.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Shows a dialog listing reciters from QariData through QariAdapter; confirm saves the list's
     * tag as the chosen reciter when one is present, and both buttons dismiss through the shared
     * alertDialog field.
     */
    void ChooseQari() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.qari, null);
        dialogBuilder.setView(dialogView);

        final ListView list = (ListView) dialogView.findViewById(R.id.qariList);
        Button confirm = (Button) dialogView.findViewById(R.id.buttonConfirm);
        Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);
        TextView title = (TextView) dialogView.findViewById(R.id.qariTitle);
        LinearLayout rl = (LinearLayout) dialogView.findViewById(R.id.activity_qari);
        ViewCompat.setLayoutDirection(rl, ViewCompat.LAYOUT_DIRECTION_LTR);
        title.setText("انتخاب قاری");
        setFont(title);
        setFont(confirm);
        setFont(cancel);

        QariAdapter adapter = new QariAdapter(getApplicationContext(), QariData.getQariData(getApplicationContext()));
        list.setAdapter(adapter);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the current LocalData and opens a new one on the application context
                // before writing; the new instance replaces the field used everywhere else,
                // including the close in onDestroy.
                localData.close();
                localData = new LocalData(Main.this.getApplicationContext());

                // Nothing is saved when the list has no tag, so confirming then keeps whatever
                // reciter was stored before.
                if (list.getTag() != null) {
                    localData.setQari(list.getTag().toString());
                }
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();

    }

    /**
     * Builds an ACTION_SEND intent carrying the promotional text and lets the user pick the target
     * app through the system chooser.
     */
    void Share() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "نرم افزار ختمو رو از سایت دانلود کن\n http://app-site.example/app.apk");
        shareIntent.setType("text/html");
        startActivity(Intent.createChooser(shareIntent, "به اشتراک بگذارید"));
    }

    /**
     * Opens the bot address as a view intent, pinned to the first of four messaging client
     * packages found installed, checked in the order listed. If none is installed the package
     * stays unset and the system picks any app that handles the address. Any failure to start,
     * such as no handler at all, is silently ignored.
     */
    void OpenBot() throws PackageManager.NameNotFoundException {

        PackageManager pm = getPackageManager();
        Intent intentTlg = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/sample_robot"));
        // NEW_TASK starts the target app in its own task rather than on top of this activity.
        intentTlg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (isPackageInstalled("org.thunderdog.challegram", pm)) {
                intentTlg.setPackage("org.thunderdog.challegram");
            } else if (isPackageInstalled("org.telegram.messenger", pm)) {
                intentTlg.setPackage("org.telegram.messenger");
            } else if (isPackageInstalled("com.hanista.mobogram", pm)) {
                intentTlg.setPackage("com.hanista.mobogram");
            } else if (isPackageInstalled("org.telegram.plus", pm)) {
                intentTlg.setPackage("org.telegram.plus");
            }
            startActivity(intentTlg);
        } catch (Exception e) {
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate by unregistering the receiver and closing LocalData before super runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        localData.close();
        super.onDestroy();
    }

    /**
     * Offers the page-data download only when a network is active, otherwise a long toast asks the
     * user to connect. On confirm it either requests storage permissions with code 1, continued in
     * onRequestPermissionsResult, or starts the download at once.
     */
    void dl() {

        if (isNetworkConnected()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_custom, null);

            builder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
            TextView text = (TextView) dialogView.findViewById(R.id.textViewText);

            EditText input = (EditText) dialogView.findViewById(R.id.editTextInput);
            input.setVisibility(View.GONE);

            Button ok = (Button) dialogView.findViewById(R.id.buttonOk);
            Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);
            setFont(ok);
            setFont(cancel);

            input.setVisibility(View.GONE);
            title.setText("لطفا دیتا را دریافت کنید");
            setFont(title);
            text.setText("روی دریافت کلیک کنید");
            ok.setText("دریافت");
            setFont(ok);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The runtime request is made only above API 22 and only while no grant is
                    // stored; for example API 23 with the flag false prompts, while API 21, whose
                    // flag onCreate set, downloads directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !localData.getPermission()) {
                        ActivityCompat.requestPermissions(Main.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                    } else {
                        // The callback reports whether the user cancelled; only an uncancelled
                        // download is recorded through setDl, which is what the alarm and page
                        // buttons check before opening.
                        new DownloadTask(Main.this, "pages", "image", "zip", "1024", new DownloadTask.AsyncResponse() {
                            @Override
                            public void cancel(Boolean cancelBtn) {
                                if (!cancelBtn)
                                    localData.setDl(true);
                            }
                        }).execute(pagesUrl);
                    }

                    // The dialog closes straight away whichever branch ran; the download or
                    // permission prompt carries on by itself.
                    alertDialog.dismiss();

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();

        } else {

            Toast.makeText(this, "لطفا برای دریافت دیتا به اینترنت وصل شوید", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Same shape as dl(), but fetches the installer from the link GetData stored and asks for
     * permissions with code 2 so onRequestPermissionsResult takes its update branch.
     */
    void update() {

        if (isNetworkConnected()) {

            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View dialogView = inflater.inflate(R.layout.dialog_custom, null);
            builder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
            TextView text = (TextView) dialogView.findViewById(R.id.textViewText);
            ((EditText) dialogView.findViewById(R.id.editTextInput)).setVisibility(View.GONE);
            Button ok = (Button) dialogView.findViewById(R.id.buttonOk);
            Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);

            title.setText("نسخه جدید منتشر شد");
            setFont(title);
            text.setText("روی دریافت کلیک کنید");
            ok.setText("دریافت");
            setFont(ok);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !localData.getPermission()) {
                        ActivityCompat.requestPermissions(Main.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                    } else {
                        // The callback ignores the cancel result; nothing is recorded after the
                        // installer download.
                        new DownloadTask(Main.this, "update", "apk", "apk", "1024", new DownloadTask.AsyncResponse() {
                            @Override
                            public void cancel(Boolean cancel) {

                            }
                        }).execute(localData.getLink());
                    }

                    alertDialog.dismiss();

                }
            });

            setFont(cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();

        } else {

            Toast.makeText(this, "لطفا برای دریافت آپدیت به اینترنت وصل شوید", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Walks the view tree depth-first; Buttons and EditTexts are TextView subclasses, so they take
     * the first branch, and only views that are not text views are recursed into. The typeface is
     * loaded from assets again for each text view.
     */
    private void setFontForContainer(ViewGroup contentLayout) {

        for (int i = 0; i < contentLayout.getChildCount(); i++) {

            View view = contentLayout.getChildAt(i);

            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
            } else if (view instanceof ViewGroup)
                setFontForContainer((ViewGroup) view);
        }
    }

    /**
     * Applies the asset font to a single view, for views inflated into dialogs after
     * setFontForContainer has run; a view that is not a TextView is left unchanged.
     */
    void setFont(View view) {

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        }

    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; a back press
     * while it is true leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // Any back press also clears the page dialog's two-step flag.
        openPage = false;

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج کلید بازگشت را دوباره بزنید", Toast.LENGTH_SHORT).show();

            // For example a press at 0 ms shows the toast, a second press at 1500 ms exits, and
            // one at 2500 ms only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Treats any non-null active network info as online.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Fetches the latest version text on a background thread and hands it to onPostExecute, which
     * stores it along with the fixed installer link on the main thread.
     */
    class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL("http://app-site.example/bot/vr/vr.txt");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Asks the server to close the connection after this one response.
                urlConnection.setRequestProperty("connection", "close");
                int resp = urlConnection.getResponseCode();

                // A non-200 status leaves result empty; lines are joined with no separator, so a
                // body of "15\n" becomes "15".
                if (resp == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    if (in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null)
                            result += line;

                    }
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            // Returns an empty string when the request failed or the status was not OK, and
            // onPostExecute stores that value as it is.
            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            // Runs on the main thread after the fetch and stores whatever came back, together with
            // the link that update() and the permission callback later download from.
            localData.setVer(str);
            localData.setLink("http://app-site.example/app.apk");
            super.onPostExecute(str);
        }
    }
}
