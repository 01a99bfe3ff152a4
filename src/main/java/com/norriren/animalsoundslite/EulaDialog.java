/*
 * Shows the About layout as a first-run dialog until the user confirms it with OK. Acceptance is
 * recorded as a boolean in the private "settings" preferences.
 */
package com.norriren.animalsoundslite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

class EulaDialog {
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * This flag is set true only by the OK button. Closing the dialog any other way leaves it
     * false, so showEula shows the dialog again on its next call.
     */
    private final String eulaKey = "eula";

    EulaDialog(Context c) {
        context = c;
        prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    void showEula() {
        if (!prefs.getBoolean(eulaKey, false)) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.activity_about, null);
            final Button btnWebsite = layout.findViewById(R.id.btnWebsite);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    context.getString(R.string.ojanenURL)));
            // When no installed app can open the website URL, the button is hidden and the
            // txtWebsite view is shown in its place.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                btnWebsite.setVisibility(View.GONE);
                layout.findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
            } else {
                btnWebsite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
            }
            ((TextView) layout.findViewById(R.id.txtVersion)).setText(context.getString(R.string.version, "1.3"));
            AboutActivity.showCredits(context, layout.findViewById(R.id.txtCCBYCredits), layout.findViewById(R.id.txtPDCredits));
            builder.setView(layout);
            builder.setTitle(context.getString(R.string.about));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // apply writes to disk asynchronously, but the in-memory value changes at
                    // once, so an immediate second showEula already sees the flag.
                    prefs.edit().putBoolean(eulaKey, true).apply();
                }
            });
            builder.show();
        }
    }
}
