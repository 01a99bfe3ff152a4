/*
 * Recreates the activity when the "lang" preference has changed since onCreate, checked each time
 * the window regains focus, on API levels below 33 only. focusSeen skips the window's first focus
 * so a fresh activity does not restart itself. API 11 and later use recreate(); older versions
 * start a new instance and finish this one.
 */
package com.norriren.animalsoundslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

public class LocaleAwareActivity extends Activity {
    private SharedPreferences prefs;
    private int savedLang;
    private boolean focusSeen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            savedLang = prefs.getInt("lang", -1);
        // Reset here so that a recreated instance also ignores its first focus event.
        focusSeen = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (focusSeen && hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && savedLang != prefs.getInt("lang", -1)) {
            //update locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                startActivity(new Intent(this, getClass()));
                finish();
            }
        }
        focusSeen = true;
    }
}
