/*
 * Shows the activity_about layout; on back it finishes through the default handling, then replaces
 * the exit animation with the fade_in_2 and fade_out pair.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }
}
