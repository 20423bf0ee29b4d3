/*
 * Stand-in for the Pushe push SDK's listener service, which no registry here serves: a plain
 * Service whose onMessageReceived the push SDK calls with each message's custom JSON.
 */
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject message, JSONObject content);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
