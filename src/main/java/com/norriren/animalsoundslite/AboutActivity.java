package com.norriren.animalsoundslite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// about screen that can be launched from main screen options menu
public class AboutActivity extends LocaleAwareActivity {
    /**
     * Theme and saved language are set before super.onCreate so the window and the inflated layout
     * are built with them.
     */
    protected void onCreate(Bundle SavedInstanceState) {
        // set dark theme if device is in dark mode and hasn't selected light mode in app itself
        if (!CompatHelper.isDarkMode(getResources().getConfiguration()))
            setTheme(R.style.AppThemeLight);

        // apply saved language
        CompatHelper.applySavedLanguage(this, getSharedPreferences("settings", MODE_PRIVATE), R.string.about);

        super.onCreate(SavedInstanceState);

        setContentView(R.layout.activity_about);

        TextView txtVersion = findViewById(R.id.txtVersion);
        // The version text is filled into the R.string.version format string, not read from the
        // package.
        txtVersion.setText(getString(R.string.version, "1.3"));

        Button btnWebsite = findViewById(R.id.btnWebsite);
        final Intent ojanenURL = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenURL)));

        // With no app able to open the link, startActivity would throw, so the button is swapped
        // for a plain text view.
        if (ojanenURL.resolveActivity(getPackageManager()) == null) {
            btnWebsite.setVisibility(View.GONE);
            findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
        } else
            btnWebsite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(ojanenURL);
                }
            });

        // show credits for all sounds
        showCredits(this, findViewById(R.id.txtCCBYCredits), findViewById(R.id.txtPDCredits));

        CompatHelper.applyTouchscreenFix(this);
    }

    // show credits for ccby (and similar) and pd sounds in about screen
    static void showCredits(Context ctx, TextView txtCCBYCredits, TextView txtPDCredits) {
        String PDText = "", CCBYText = "";
        String[] credits;

        for (int i = 0; i < ItemsFragment.creditArrays.length; i++) { // for every category
            credits = ctx.getResources().getStringArray(ItemsFragment.creditArrays[i]);

            for (String credit : credits) { // every string in category
                if (credit.contains("{pd}")) // pd sounds
                    PDText += credit.replace("{pd}", "").replace("{sb}", "").replace("{fs}", "").replace("{oga}", "") + '\n';
                else // ccby sounds
                    CCBYText += credit.replace("{ccby3}", "").replace("{sb}", "").replace("{fs}", "").replace("{oga}", "") + '\n';
            }

            txtCCBYCredits.setText(CCBYText);
            txtPDCredits.setText(PDText);
        }
    }
}
