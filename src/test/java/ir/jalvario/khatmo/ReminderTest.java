/*
 * Robolectric tests of the reminder screen SetAlarm, its wording of times, its saved-page editor,
 * and AlaramReceiver's notification and boot handling. Each test writes LocalData first and only
 * then opens the activity or calls the receiver, so the code under test reads those values.
 * alarms() turns the shadow AlarmManager's scheduled alarms into a sorted map from row to "HH:mm",
 * and the assertions compare its printed form. setAlarm() opens SetAlarm the way the user does,
 * from Main's button.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReminderTest extends AppTest {

    /** The scheduled alarms by row, each as "HH:mm". */
    TreeMap<String, String> alarms() {
        // A TreeMap keeps the rows sorted, so toString gives a fixed order such as "{2=06:30,
        // 3=21:45}".
        TreeMap<String, String> rows = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The trigger must fall between one second before now and one day ahead, so each alarm
            // is the next daily occurrence.
            long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(wait > -1000 && wait <= AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The action of the saved intent is the row key, the same kind of action ("1") that
            // alarmNotifiesAndBootReschedules sends to AlaramReceiver.
            rows.put(shadowOf(alarm.operation).getSavedIntent().getAction(),
                    String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        return rows;
    }

    SetAlarm setAlarm() {
        Main main = mainWithData();
        click(main, R.id.imageButton01);
        // The activity is built with the intent Main started, so anything Main put in it reaches
        // SetAlarm.
        return Robolectric.buildActivity(SetAlarm.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void switchesScheduleTimesAndTheSoundIsSaved() {
        LocalData data = new LocalData(app);
        // The second argument is the row: row 2 gets 06:30 while its switch is still off.
        data.set_hour(6, 2);
        data.set_min(30, 2);
        SetAlarm alarm = setAlarm();
        assertEquals("06:30 صبح", text(alarm, R.id.tv_reminder_time_desc2));
        // A switched-off row shows its bell at 0.4 alpha, and 1 once switched on.
        assertEquals(0.4f, alarm.findViewById(R.id.bell02).getAlpha(), 0);
        click(alarm, R.id.tv_reminder_time_desc2);
        // Tapping the time of a switched-off row opens no picker.
        assertNull(ShadowDialog.getLatestDialog());

        ((SwitchCompat) alarm.findViewById(R.id.timerSwitch2)).setChecked(true);
        ((SwitchCompat) alarm.findViewById(R.id.timerSwitch3)).setChecked(true);
        // Row 3 was never given a time, so it is scheduled at 00:00.
        assertEquals("{2=06:30, 3=00:00}", alarms().toString());
        assertEquals(1f, alarm.findViewById(R.id.bell02).getAlpha(), 0);

        click(alarm, R.id.tv_reminder_time_desc3);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        // 21:45 is chosen in the 24-hour picker, but shown as 09:45 with the night word and stored
        // as hour 21.
        picker.updateTime(21, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:45 شب", text(alarm, R.id.tv_reminder_time_desc3));
        assertEquals(21, data.get_hour(3));
        assertEquals("{2=06:30, 3=21:45}", alarms().toString());

        ((SwitchCompat) alarm.findViewById(R.id.timerSwitch2)).setChecked(false);
        // Switching row 2 off cancels its alarm and clears its saved status.
        assertEquals("{3=21:45}", alarms().toString());
        assertTrue(!data.getReminderStatus(2) && data.getReminderStatus(3));

        click(alarm, R.id.tv_reminder_desc);
        // Tapping the sound line starts the ringtone picker with request code 5; receiveResult
        // then hands back a result as the picker would.
        assertEquals(5, shadowOf(alarm).getNextStartedActivityForResult().requestCode);
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(alarm).receiveResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // A new LocalData is read, so the value was saved and not just kept in memory.
        assertEquals(sound.toString(), new LocalData(app).getRingtone());
    }

    @Test
    public void dayPartWordsFollowTheHour() {
        SetAlarm alarm = Robolectric.setupActivity(SetAlarm.class);
        // Each pair sits at an edge between day parts: hour 0 and 20 to 23 give شب, 1 to 2 بامداد,
        // 3 to 11 صبح, 12 to 15 ظهر, 16 to 19 عصر, with hour 0 shown as 12.
        String[] expected = {"12:00 شب", "01:00 بامداد", "02:59 بامداد", "03:00 صبح", "11:59 صبح", "12:00 ظهر",
                "03:59 ظهر", "04:00 عصر", "07:59 عصر", "08:00 شب", "11:59 شب"};
        int[][] times = {{0, 0}, {1, 0}, {2, 59}, {3, 0}, {11, 59}, {12, 0}, {15, 59}, {16, 0}, {19, 59}, {20, 0}, {23, 59}};
        for (int i = 0; i < times.length; i++)
            assertEquals(expected[i], alarm.getFormatedTime(times[i][0], times[i][1]));
    }

    @Test
    public void savedPageIsEditedWithinRange() {
        new LocalData(app).setPage(false, 9);
        SetAlarm alarm = Robolectric.setupActivity(SetAlarm.class);
        // The inputs are empty, below range, above range, too large for an int, and valid. The
        // dialog shows 9 each time because a rejected value saves nothing, and the empty one gets
        // a message naming 604 instead of 603.
        for (String value : new String[]{"", "0", "604", "99999999999", "25"}) {
            click(alarm, R.id.textViewPage);
            EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextInput);
            assertEquals("9", input.getText().toString());
            input.setText(value);
            clickDialog(R.id.buttonOk);
            if (!value.equals("25"))
                assertEquals(value.isEmpty() ? "صفحات بین 1 تا 604 می باشد" : "صفحات بین 1 تا 603 می باشد",
                        ShadowToast.getTextOfLatestToast());
        }
        // The saved page is padded to three digits.
        assertEquals("025", new LocalData(app).getPage());
        assertEquals("شما صفحه 25 هستید، برای ویرایش کلیک کنید.", text(alarm, R.id.textViewPage));
    }

    @Test
    public void alarmNotifiesAndBootReschedules() {
        LocalData data = new LocalData(app);
        data.setReminderStatus(true, 1);
        data.set_hour(5, 1);
        data.setReminderStatus(true, 3);
        data.set_hour(22, 3);
        data.set_min(10, 3);
        LocalData.setRingtone("content://media/internal/audio/media/3");
        // The boot broadcast reschedules every enabled row from saved data. Row 1 has no minute
        // set, so it fires at 05:00.
        new AlaramReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("{1=05:00, 3=22:10}", alarms().toString());

        new AlaramReceiver().onReceive(app, new Intent("1"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("شما یک صفحه نخوانده قرآن دارید", shadowOf(shown).getContentTitle());
        assertEquals(Uri.parse("content://media/internal/audio/media/3"), shown.sound);
        // Tapping the notification opens Page.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(Page.class.getName(), opens.getComponent().getClassName());
    }
}
