/*
 * Stand-in for the Pushe push SDK, which no registry here serves. It connects to no push service:
 * initialize only records that the app started it. Messages reach the app when the caller (a test,
 * or the real SDK) calls PusheListenerService.onMessageReceived.
 */
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public final class Pushe {
    private Pushe() {
    }

    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "stand-in initialized for " + context.getPackageName());
    }
}
