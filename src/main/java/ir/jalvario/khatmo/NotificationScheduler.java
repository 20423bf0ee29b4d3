package ir.jalvario.khatmo;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;

public class NotificationScheduler {
    public static final String TAG = "NotificationScheduler";
    /**
     * Shared across calls. showNotification reads the value from the latest setReminder call,
     * which is not necessarily the slot that fired.
     */
    public static int row;

    public static void setReminder(Context context, Class<?> cls, int hour, int min, int position) {
        row = position;
        Calendar calendar = Calendar.getInstance();
        Calendar setcalendar = Calendar.getInstance();
        setcalendar.set(Calendar.HOUR_OF_DAY, hour);
        setcalendar.set(Calendar.MINUTE, min);
        setcalendar.set(Calendar.SECOND, 0);

        // cancelReminder disables the component, so the enable below must come after it. Before
        // that, a time already past today is moved to tomorrow: at 21:30, a 07:00 reminder first
        // fires at 07:00 the next day.
        cancelReminder(context,cls,position);

        // Enable a receiver
        if (setcalendar.before(calendar))
            setcalendar.add(Calendar.DATE, 1);
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        intent.setData(Uri.parse("custom://" + row));
        intent.setAction(String.valueOf(row));
        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent per slot and updates it in place.
        pendingIntent = PendingIntent.getBroadcast(context, row, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Inexact: the system may shift delivery. It repeats every INTERVAL_DAY after the first
        // trigger.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The enabled state belongs to the whole receiver class, so cancelling one slot disables the
     * receiver for every slot until setReminder enables it again.
     */
    public static void cancelReminder(Context context, Class<?> cls,int position) {

        // Disable a receiver
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        // The data and action match setReminder's intent, so the cancel reaches that slot's alarm.
        intent.setData(Uri.parse("custom://" + position));
        intent.setAction(String.valueOf(position));

        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getBroadcast(context, position, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, Class<?> cls, String title, String message) {
        LocalData data=new LocalData(context);
        // The saved ringtone URI, or the default notification sound if none was saved.
        Uri notifsound = Uri.parse(data.getRingtone());

        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Builds the back stack from cls's declared parent activities, so Back from the opened
        // screen leads to its parent.
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(row, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(title).setContentText(message).setAutoCancel(true)
                .setSound(notifsound)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Sets an empty vibration pattern on API 21 and later.
            notificationBuilder.setVibrate(new long[0]);
        }

        // The id row replaces any earlier notification posted with the same id.
        notificationManager.notify(row, notificationBuilder.build());
    }
}
