/*
 * Handles two kinds of broadcast. On device boot it reschedules reminder slots 1 to 3 from
 * LocalData, naming itself as the receiver so the alarms come back here. Any other broadcast,
 * including those alarms, posts a notification that opens Page.
 */
package ir.jalvario.khatmo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlaramReceiver extends BroadcastReceiver {
    String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && context != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                // Set the alarm here.
                Log.e(TAG, "onReceive: BOOT_COMPLETED");
                LocalData localData = new LocalData(context);
                // Each enabled slot is rescheduled with its own stored hour and minute, and its
                // slot number is passed as the id.
                for (int i = 1; i <= 3; i++) {
                    if (localData.getReminderStatus(i))
                        NotificationScheduler.setReminder(context, AlaramReceiver.class, localData.get_hour(i), localData.get_min(i), i);

                }

                localData.close();
                return;
            }
        }

        // This point is also reached when the intent has no action or the context is null.
        Log.d(TAG, "onReceive: ");
        NotificationScheduler.showNotification(context, Page.class,
                "شما یک صفحه نخوانده قرآن دارید",
                "الان می‌خوانید؟");

    }

}
