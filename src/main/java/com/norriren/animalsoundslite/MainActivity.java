package com.norriren.animalsoundslite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

// on larger screens list and list item details loaded side by side, otherwise list loaded first
public class MainActivity extends LocaleAwareActivity {
    private float fontScale;

    private boolean restartOnResume = false;

    MenuItem settingsItem, playerItem;
    boolean detailsPlayerActive = false;

    int volume;
    private SharedPreferences prefs;

    /**
     * True acts on the details fragment's player, false on the category list's. The menu title
     * decides between pause and resume.
     */
    private void togglePlayback(boolean activeDetailsFragment) {
        ItemsFragment categoryData = (ItemsFragment) getFragmentManager().findFragmentById(R.id.fgCategories);
        SoundListFragment detailsData = null;

        // On single-pane layouts fgDetails is absent and detailsData stays null, so only the
        // category player can be used there.
        if (getFragmentManager().findFragmentById(R.id.fgDetails) != null)
            detailsData = (SoundListFragment) getFragmentManager().findFragmentById(R.id.fgDetails);

        if (playerItem.getTitle().equals(getString(R.string.pause))) { // pause sound
            if (activeDetailsFragment)
                detailsData.player.pause();
            else
                categoryData.player.pause();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            playerItem.setTitle(R.string.play);
            playerItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_play));
        } else { // resume sound
            if (activeDetailsFragment)
                detailsData.player.start();
            else
                categoryData.player.start(); // resume current sound

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            playerItem.setTitle(R.string.pause);
            playerItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_pause));
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity is rebuilt so the layout fits the new font scale. Before API 11 there is
        // no recreate(), so a new copy is started and this one closed.
        if (newConfig.fontScale != fontScale) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                startActivity(new Intent(this, getClass()));
                finish();
            }
        }
    }

    protected void onCreate(Bundle SavedInstanceState) {
        // set dark theme if device is in dark mode and hasn't selected light mode in app itself
        if (!CompatHelper.isDarkMode(getResources().getConfiguration()))
            setTheme(R.style.AppThemeLight);

        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        volume = prefs.getInt("volume", 3);

        // apply saved language
        CompatHelper.applySavedLanguage(this, prefs, R.string.app_name);

        super.onCreate(SavedInstanceState);

        // Width-based resource qualifiers arrive in API 13, so older wide screens pick the
        // two-pane layout here, using DetailsActivity's 600 dp cutoff.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && DetailsActivity.getScreenWidthDp(this) > 600) // old dual-pane layout
            setContentView(R.layout.activity_main_old);
        else
            setContentView(R.layout.activity_main);

        // show EULA dialog
        new EulaDialog(this).showEula();

        // This is compared in onConfigurationChanged.
        fontScale = getResources().getConfiguration().fontScale; // save current font scale

        CompatHelper.applyTouchscreenFix(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // cache some items for quicker access later
        playerItem = menu.findItem(R.id.itmPlayer);
        settingsItem = menu.findItem(R.id.itmSettings);

        // Settings are hidden while audio is limited. onResume checks again, since the restriction
        // can change while the app is away.
        if (CompatHelper.isAudioLimited(this))
            settingsItem.setVisible(false).setEnabled(false);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.itmSettings) {
            // When we come back, onResume starts a fresh MainActivity, whose flag starts false, so
            // layout and language reload once.
            restartOnResume = true; // restart list for correct layout or if language has changed
            startActivity(new Intent(this, SettingsActivity.class));
        } else
        if (id == R.id.itmAbout)
            startActivity(new Intent(this, AboutActivity.class));
        else
        if (id == R.id.itmBuy) {
            Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeLink)));

            if (buyIntent.resolveActivity(getPackageManager()) != null)
                startActivity(buyIntent); // try to open app store with correct link
            else
                Toast.makeText(this, getString(R.string.linkError), Toast.LENGTH_SHORT).show();
        } else
        if (id == R.id.itmPlayer)
            togglePlayback(detailsPlayerActive);
        else return super.onOptionsItemSelected(item);

        return true;
    }

    public void onResume() {
        super.onResume();

        if (restartOnResume) {
            // restart list
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // Settings may have changed the volume while this screen was hidden.
        if (prefs != null)
            volume = prefs.getInt("volume", 3);

        // hide settings screen if audio is limited
        if (settingsItem != null) {
            boolean settingsAllowed = !CompatHelper.isAudioLimited(this);

            settingsItem.setVisible(settingsAllowed).setEnabled(settingsAllowed);
        }
    }
}
