/*
 * Handles push messages whose custom JSON carries "titr" and "matn". A "titr" of "apk" records an
 * available update: the update flag, the download link from "matn" and the version from "ver" go
 * into LocalData preferences. Any other title is stored as an unseen news row. An "update_badge"
 * local broadcast, with a "status" bundle of "check", then tells listeners to recheck the unread
 * count.
 */
package ir.jalvario.khatmo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyPushListener extends PusheListenerService {
    @Override
    public void onMessageReceived(JSONObject message, JSONObject content) {
        LocalData localData = new LocalData(getApplicationContext());
        // An empty custom JSON object is skipped.
        if (message.length() != 0) {
            Log.i("Pushe", "Custom json Message: " + message.toString());
            String titr, matn;
            try {
                titr = message.getString("titr");
                matn = message.getString("matn");

                if (titr.equals("apk")) {
                    localData.setUpdate(true);
                    localData.setLink(matn);
                    String ver = message.getString("ver");
                    localData.setVer(ver);
                } else {
                    localData.InsertNews(titr, matn);
                    Log.i("Pushe", "Json Message\n Titr: " + titr + "\n Matn: " + matn);
                    Intent intent = new Intent("update_badge");
                    Bundle b = new Bundle();
                    b.putString("status", "check");
                    intent.putExtra("status", b);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                // A missing key stops processing at that point. For an "apk" message without
                // "ver", the update flag and link are already saved but the version stays
                // unchanged.
                Log.e("", "Exception in parsing json", e);
            } finally {
                // Runs after either branch and after a parse failure.
                localData.close();
            }
        }
    }
}
