/*
 * Screen for editing a stored page number and three reminder rows, each with a time label and an
 * on/off switch, plus one notification sound shared by all rows. onCreate loads every value from
 * LocalData and sets the switches before attaching their listeners, so restoring saved state
 * schedules nothing. Toggling a switch goes through reminderSwitch, which stores the status and
 * sets or cancels that row's alarm via NotificationScheduler. Choosing a time goes through
 * showTimePickerDialog, which stores it and schedules at once. The row number 1 to 3 is the key
 * passed to both LocalData and the scheduler.
 */
package ir.jalvario.khatmo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetAlarm extends Activity{

    /**
     * Log tag used by the debug messages in reminderSwitch and the time picker.
     */
    String TAG = "RemindMe";
    LinearLayout ll_set_time,ll_set_time2,ll_set_time3;
    TextView tvTime, tvSound,tvTime2, tvSound2,tvTime3, tvSound3,tvPage;

    String chosenRingtone;
    SwitchCompat reminderSwitch,reminderSwitch2,reminderSwitch3;
    LocalData localData;

    ClipboardManager myClipboard;
    /**
     * Holds the page-edit dialog so its button listeners, built before the dialog exists, can
     * dismiss it; each tap on the page label replaces it with a new dialog.
     */
    public AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);

        LinearLayout rl = (LinearLayout)findViewById(R.id.activity_set_alarm);

        setFontForContainer((ViewGroup) findViewById(R.id.activity_set_alarm));

        // Forces right-to-left ordering of the root's children whatever the device locale.
        ViewCompat.setLayoutDirection(rl, ViewCompat.LAYOUT_DIRECTION_RTL);

        localData = new LocalData(getApplicationContext());

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        tvPage = (TextView) findViewById(R.id.textViewPage);
        tvPage.setText("شما صفحه "+localData.getPage()+" هستید، برای ویرایش کلیک کنید.");
        // Tapping the page label opens a custom dialog prefilled with the stored page, cursor at
        // the end; only OK with a number from 1 to 603 updates storage and the label.
        tvPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SetAlarm.this);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_custom, null);
                dialogBuilder.setView(dialogView);

                final TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
                final TextView text = (TextView) dialogView.findViewById(R.id.textViewText);
                final EditText input = (EditText) dialogView.findViewById(R.id.editTextInput);
                final Button ok = (Button) dialogView.findViewById(R.id.buttonOk);
                final Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);

                setFont(ok);
                setFont(cancel);
                setFont(input);

                title.setText("ویرایش صفحه");
                setFont(title);

                text.setVisibility(View.GONE);

                ok.setText("ثبت");
                setFont(ok);

                input.setText(""+ Integer.valueOf(localData.getPage()));
                input.setSelection(input.getText().length());

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows the range toast without touching storage; in every
                        // case the dialog closes after OK.
                        if (!input.getText().toString().isEmpty()) {
                            int chosen = 0;
                            try {
                                chosen = Integer.valueOf(input.getText().toString());
                            } catch (NumberFormatException e) {
                                // Too many digits for an int: out of range like any number past 603.
                            }
                            // Example: "604" fails this check and shows the toast, while "1"
                            // stores page 1 and rewrites the label.
                            if (chosen > 0 && chosen < 604) {
                                localData.setPage(false,chosen);
                                tvPage.setText("شما صفحه "+Integer.valueOf(localData.getPage())+" هستید، برای ویرایش کلیک کنید.");
                            } else {
                                Toast.makeText(getApplicationContext(),"صفحات بین 1 تا 603 می باشد",Toast.LENGTH_SHORT).show();
                            }
                        }else Toast.makeText(getApplicationContext(),"صفحات بین 1 تا 604 می باشد",Toast.LENGTH_SHORT).show();

                        alertDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // The listeners read alertDialog only when clicked, by which time this assignment
                // has happened.
                alertDialog = dialogBuilder.create();
                // A transparent window background removes the default dialog frame, so only the
                // inflated layout is drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

        ll_set_time = (LinearLayout) findViewById(R.id.bell01);
        ll_set_time2 = (LinearLayout) findViewById(R.id.bell02);
        ll_set_time3 = (LinearLayout) findViewById(R.id.bell03);

        tvSound = (TextView) findViewById(R.id.tv_reminder_desc);
        tvSound2 = (TextView) findViewById(R.id.tv_reminder_desc2);
        tvSound3 = (TextView) findViewById(R.id.tv_reminder_desc3);

        // All three sound labels open the same picker, and the single saved ringtone serves every
        // row.
        tvSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRingtone();
            }
        });
        tvSound2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRingtone();
            }
        });
        tvSound3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRingtone();
            }
        });

        tvTime = (TextView) findViewById(R.id.tv_reminder_time_desc);
        tvTime2 = (TextView) findViewById(R.id.tv_reminder_time_desc2);
        tvTime3 = (TextView) findViewById(R.id.tv_reminder_time_desc3);
        reminderSwitch = (SwitchCompat) findViewById(R.id.timerSwitch);
        reminderSwitch2 = (SwitchCompat) findViewById(R.id.timerSwitch2);
        reminderSwitch3 = (SwitchCompat) findViewById(R.id.timerSwitch3);

        Log.e("time",""+localData.get_min(1));

        tvTime.setText(getFormatedTime(localData.get_hour(1), localData.get_min(1)));
        tvTime2.setText(getFormatedTime(localData.get_hour(2), localData.get_min(2)));
        tvTime3.setText(getFormatedTime(localData.get_hour(3), localData.get_min(3)));

        // These run before the listeners are attached below, so restoring the saved state does not
        // call reminderSwitch or schedule anything.
        reminderSwitch.setChecked(localData.getReminderStatus(1));
        reminderSwitch2.setChecked(localData.getReminderStatus(2));
        reminderSwitch3.setChecked(localData.getReminderStatus(3));

        // Switched-off rows are dimmed to 40% opacity; reminderSwitch restores full opacity when a
        // row is turned on.
        if (!localData.getReminderStatus(1)) {
            ll_set_time.setAlpha(0.4f);
            tvTime.setAlpha(0.4f);
        }
        if (!localData.getReminderStatus(2)) {
            ll_set_time2.setAlpha(0.4f);
            tvTime2.setAlpha(0.4f);
        }
        if (!localData.getReminderStatus(3)) {
            ll_set_time3.setAlpha(0.4f);
            tvTime3.setAlpha(0.4f);
        }


        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminderSwitch(isChecked, 1);
            }
        });


        reminderSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminderSwitch(isChecked, 2);
            }
        });

        reminderSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminderSwitch(isChecked, 3);
            }
        });


        // Taps are ignored while the row is switched off, so a disabled row's time cannot be
        // edited.
        tvTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (localData.getReminderStatus(1))
                    showTimePickerDialog(localData.get_hour(1), localData.get_min(1),1);
            }
        });
        tvTime2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (localData.getReminderStatus(2))
                    showTimePickerDialog(localData.get_hour(2), localData.get_min(2),2);
            }
        });
        tvTime3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (localData.getReminderStatus(3))
                    showTimePickerDialog(localData.get_hour(3), localData.get_min(3),3);
            }
        });

    }

    /**
     * Persists the new status first, then schedules the row at its stored time or cancels it. For
     * the view updates, row 3 and any value other than 1 or 2 fall into the last branch.
     */
    private void reminderSwitch(Boolean isChecked,int row) {
        localData.setReminderStatus(isChecked,row);
        Log.e("key", isChecked+"-"+localData.getReminderStatus(row));
        if (isChecked) {
            Log.d(TAG, "onCheckedChanged: true");
            //Set Reminder
            NotificationScheduler.setReminder(SetAlarm.this,
                    AlaramReceiver.class,
                    localData.get_hour(row), localData.get_min(row),row);
            if (row == 1) {
                ll_set_time.setAlpha(1f);
                tvTime.setAlpha(1f);
            }
            else if (row == 2) {
                ll_set_time2.setAlpha(1f);
                tvTime2.setAlpha(1f);
            }
            else {
                ll_set_time3.setAlpha(1f);
                tvTime3.setAlpha(1f);
            }
        }
        else {
            //cancel Reminder
            Log.e("cancel", "onCheckedChanged: " + row);
            // The re-scheduling below reads the switches directly. The row just turned off already
            // reports unchecked, so only the other enabled rows are set again.
            NotificationScheduler.cancelReminder(SetAlarm.this, AlaramReceiver.class,row);

            if (row == 1) {
                ll_set_time.setAlpha(0.4f);
                tvTime.setAlpha(0.4f);
            }
            else if (row == 2) {
                ll_set_time2.setAlpha(0.4f);
                tvTime2.setAlpha(0.4f);
            }
            else {
                ll_set_time3.setAlpha(0.4f);
                tvTime3.setAlpha(0.4f);
            }

            //re-schedule the reminders that are still checked
            if (reminderSwitch.isChecked()) {
                NotificationScheduler.setReminder(SetAlarm.this,
                        AlaramReceiver.class,
                        localData.get_hour(1), localData.get_min(1),1);
            }
            if (reminderSwitch2.isChecked()) {
                NotificationScheduler.setReminder(SetAlarm.this,
                        AlaramReceiver.class,
                        localData.get_hour(2), localData.get_min(2),2);
            }
            if (reminderSwitch3.isChecked()) {
                NotificationScheduler.setReminder(SetAlarm.this,
                        AlaramReceiver.class,
                        localData.get_hour(3), localData.get_min(3),3);
            }
        }
    }

    /**
     * Create and start ringtone picker to select notification ringtone
     */
    private void selectRingtone() {
        // Limits the picker to notification sounds; a null existing URI means no current choice is
        // preselected.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "انتخاب صدای یادآور");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);

        // Request code 5 must match the check in onActivityResult.
        startActivityForResult(intent, 5);
    }

    /**
     * Save the chosen ringtone
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or from a cancelled picker, are ignored.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // A null URI, which the picker returns for its silent choice, clears only the
            // in-memory field; the stored ringtone keeps its previous value.
            if (uri != null) {
                chosenRingtone = uri.toString();
                LocalData.setRingtone(uri.toString());
            } else {
                chosenRingtone = null;
            }
        }
    }

    /**
     * Opens a 24-hour picker seeded with the row's stored time. On confirm it saves hour and
     * minute, updates that row's label and schedules the reminder at once. It is reached only from
     * an enabled row, so scheduling here agrees with the switch.
     */
    private void showTimePickerDialog(int hour,int minute,final int row) {
        final View titleView = getLayoutInflater().inflate(R.layout.timepicker_header, null);
        TimePickerDialog builder = new TimePickerDialog(this, R.style.DialogTheme,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hrs, int mins) {
                Log.d(TAG, "onTimeSet: hour " + hrs + " - " + row);
                Log.d(TAG, "onTimeSet: min " + mins);
                localData.set_hour(hrs,row);
                localData.set_min(mins,row);

                if (row == 1) { tvTime.setText(getFormatedTime(hrs, mins)); }
                else if (row == 2) { tvTime2.setText(getFormatedTime(hrs, mins)); }
                else { tvTime3.setText(getFormatedTime(hrs, mins)); }

                //Set Reminder
                NotificationScheduler.setReminder(SetAlarm.this,
                        AlaramReceiver.class,
                        hrs, mins,row);
            }
        }, hour, minute, true);
        // The inflated header replaces the dialog's default title.
        builder.setCustomTitle(titleView);

        builder.show();
    }

    /**
     * Builds text such as "14:5", parses it as 24-hour time in the current locale and reformats it
     * as 12-hour with a marker, so 14:5 becomes "02:05 PM". The marker is then swapped for a
     * Persian word picked by hour ranges: AM uses one word for hour 0, one for 1–2 and one for
     * 3–11, and PM uses one for 12–15, one for 16–19 and one for 20–23. The swap happens only when
     * the locale prints AM or PM, and a parse failure returns an empty string.
     */
    public String getFormatedTime(int hrs, int mins) {
        String eventdate = hrs + ":" + mins;
        String DATE_FORMAT_2 = "hh:mm a";
        String newdate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", getCurrentLocale());
            Date d = sdf.parse(eventdate);
            sdf.applyPattern(DATE_FORMAT_2);
            newdate = sdf.format(d);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return newdate
                .replace("AM", ((hrs == 0) ? "شب" :
                                ((hrs < 3) ? "بامداد" : "صبح")))
                .replace("PM", ((hrs < 16) ? "ظهر" :
                                ((hrs > 19) ? "شب" : "عصر")));
    }
    /**
     * Uses the first entry of the locale list on API 24 and later, and the single deprecated
     * locale field below that.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @SuppressWarnings("deprecation")
    public Locale getCurrentLocale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
    }


    /**
     * Walks the view tree depth-first, setting the asset font on every TextView, including
     * subclasses such as buttons and edit fields, and recursing into nested groups. Each TextView
     * gets a newly created Typeface.
     */
    private void setFontForContainer(ViewGroup contentLayout) {
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            View nextChild = contentLayout.getChildAt(i);
            if (nextChild instanceof TextView) {
                ((TextView) nextChild).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
            } else if (nextChild instanceof ViewGroup)
                setFontForContainer((ViewGroup) nextChild);
        }
    }

    /**
     * Applies the same asset font to a single view; views that are not TextView subclasses are
     * left unchanged.
     */
    void setFont(View v){
        if(v instanceof TextView)
            ((TextView)v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        else if(v instanceof EditText)
            ((EditText)v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
        else if(v instanceof Button)
            ((Button)v).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf"));
    }



    /**
     * The fade pair replaces the default exit animation; it is called right after super, which
     * finishes the activity, since the transition applies to that finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }
}
