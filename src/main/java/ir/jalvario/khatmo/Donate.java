/*
 * Shows a screen with two buttons. One opens a custom dialog that asks for an amount, then sends
 * it to a web payment page in the browser. The other opens a supporters web page. Each dialog view
 * is inflated at runtime and given a font from the app's assets through setFont. A single
 * alertDialog field links the dialog's button listeners to the dialog they must close.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Donate extends Activity {

    /**
     * Assigned only after the dialog is built, just before it is shown. The ok and cancel
     * listeners read it when clicked, so it always refers to the dialog most recently opened.
     */
    AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        Button donate = (Button) findViewById(R.id.buttonDonate);
        Button supporters = (Button) findViewById(R.id.buttonSupport);

        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();

                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(Donate.this);
                // Inflated with no parent because AlertDialog.Builder.setView attaches it to the
                // dialog window.
                final View dialogView = inflater.inflate(R.layout.dialog_custom, null);
                dialogBuilder.setView(dialogView);

                TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);
                setFont(title);
                title.setText("مبلغ حمایت را به تومان وارد کنید");
                TextView tx = (TextView) dialogView.findViewById(R.id.textViewText);
                // The body text view is hidden because this dialog only needs the title and the
                // input field.
                tx.setVisibility(View.GONE);
                final EditText textInput = (EditText) dialogView.findViewById(R.id.editTextInput);
                Button ok = (Button) dialogView.findViewById(R.id.buttonOk);
                setFont(ok);
                setFont(textInput);
                Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);
                setFont(cancel);
                // Passing null for all four sides removes any icons the shared dialog layout puts
                // on these buttons.
                cancel.setCompoundDrawables(null, null, null, null);
                ok.setCompoundDrawables(null, null, null, null);
                ok.setText("پرداخت");
                cancel.setText("انصراف");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text is appended to the query parameter m as it is. An empty
                        // field gives an empty value, and the browser opens either way.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/bot/pay/pay.php?m=" + textInput.getText()));
                        startActivity(browserIntent);
                        alertDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // create() must run before getWindow(), because the window belongs to the created
                // dialog, not to the builder.
                alertDialog = dialogBuilder.create();
                // A transparent window background leaves only the inflated layout's own background
                // visible around the dialog.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

        supporters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/supporters"));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity has started finishing, so the fade animations replace the
        // default exit transition.
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

    }

    /**
     * Because EditText and Button both extend TextView, the first branch matches every view passed
     * in this activity. Each call loads a new Typeface from the asset file.
     */
    void setFont(View vv) {
        if (vv instanceof TextView) {
            ((TextView) vv).setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/BNazanin.ttf"));
        } else if (vv instanceof EditText) {
            ((EditText) vv).setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/BNazanin.ttf"));
        } else if (vv instanceof Button) {
            ((Button) vv).setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/BNazanin.ttf"));
        }
    }
}
