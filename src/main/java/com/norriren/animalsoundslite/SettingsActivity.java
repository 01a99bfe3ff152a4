/*
 * Settings screen with a volume spinner and a language spinner, both persisted in the "settings"
 * preferences that the other screens read. Theme and saved language are applied before
 * super.onCreate so the layout is inflated with them. On Android 13 and newer the language is read
 * from and written to per-app locales through CompatHelper. Older versions store a "lang" index
 * and restart this activity so the new language is applied when it is created.
 */
package com.norriren.animalsoundslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SettingsActivity extends Activity {
    private int selectedVolume;

    protected void onCreate(Bundle savedInstanceState) {
        // set dark theme if device is in dark mode and hasn't selected light mode in app itself
        if (!CompatHelper.isDarkMode(getResources().getConfiguration()))
            setTheme(R.style.AppThemeLight);

        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

        int storedVolume = prefs.getInt("volume", 3);
        final SharedPreferences.Editor editor = prefs.edit();

        // apply saved language
        CompatHelper.applySavedLanguage(this, prefs, R.string.settings);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            findViewById(R.id.txtVolume).setLabelFor(R.id.spnVolume);
            findViewById(R.id.txtLang).setLabelFor(R.id.spnLang);
        }

        // set selected item in array and save changes
        final Spinner volumeSpinner = findViewById(R.id.spnVolume);
        // Spinner positions are one below the stored level, so the default 3 selects position 2;
        // the saved value is parsed back from the item's text, not taken from pos.
        volumeSpinner.setSelection(storedVolume - 1);

        // Spinners call onItemSelected for the initial selection too, which here rewrites the same
        // stored volume.
        volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedVolume = Integer.parseInt(volumeSpinner.getSelectedItem().toString());
                editor.putInt("volume", selectedVolume).apply();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final int currentLang;
        final Spinner langSpinner = findViewById(R.id.spnLang);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 or newer
            String sysLang = CompatHelper.getAppLocales(this).toLowerCase(); // language in app-specific settings

            // "es" is tested before "en", so a locale string containing both maps to 2; a string
            // containing neither maps to 0.
            if (sysLang.contains("es")) {
                currentLang = 2;
                langSpinner.setSelection(2);
            } else if (sysLang.contains("en")) {
                currentLang = 1;
                langSpinner.setSelection(1);
            } else {
                currentLang = 0;
                langSpinner.setSelection(0);
            }
        } else { // older app-wide language change
            int storedLang = prefs.getInt("lang", -1);

            // -1 marks a missing "lang" key and is shown as position 0.
            if (storedLang == -1)
                storedLang = 0;

            currentLang = storedLang;
            langSpinner.setSelection(currentLang);
        }

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Comparing with currentLang keeps the initial selection callback from restarting
                // the activity or resetting the locale.
                if (currentLang != pos) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // per-app language on Android 13 or newer
                        CompatHelper.setAppLocales(SettingsActivity.this, pos);
                    else { // store language in preferences
                        editor.putInt("lang", pos);

                        // apply() needs API 9; before that, commit() writes synchronously ahead of
                        // the restart.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                            editor.apply();
                        else
                            editor.commit();

                        // restart
                        startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
                        // Finishing after the start leaves only the new copy, which reads the
                        // stored "lang" when it is created.
                        SettingsActivity.this.finish();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CompatHelper.applyTouchscreenFix(this);
    }
}
