package com.norriren.animalsoundslite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

// used only on screens small enough when list and sound list won't fit side by side next to each other
public class DetailsActivity extends Activity {
    private SharedPreferences prefs;
    int volume;

    private float fontScale;

    MenuItem playerItem;

    SoundListFragment detailsFragment;

    /**
     * Configuration.screenWidthDp only exists from API 13. Older devices derive it from pixels,
     * e.g. 720 px at density 2.0 gives 360 dp, with any fraction truncated.
     */
    static int getScreenWidthDp(Context ctx) {
        int widthDp;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            widthDp = (int) (metrics.widthPixels / metrics.density);
        } else
            widthDp = ctx.getResources().getConfiguration().screenWidthDp;

        return widthDp;
    }

    private void togglePlayback() {
        // The menu title is the only playback state, so it is compared with the localized pause
        // string.
        if (playerItem.getTitle().equals(getString(R.string.pause))) { // pause sound
            detailsFragment.player.pause();

            playerItem.setTitle(R.string.play);
            playerItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_play));

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else { // resume sound
            detailsFragment.player.start(); // resume current sound

            playerItem.setTitle(R.string.pause);
            playerItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_pause));

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // fontScale is taken in onCreate. Any change closes the screen rather than laying it out
        // again.
        if (newConfig.fontScale != fontScale) // need to adjust screen
            finish(); // just exit back to item list when font size has changed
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

        fontScale = getResources().getConfiguration().fontScale;

        int screenWidthDp = getScreenWidthDp(this);

        // This is the same 600 dp cutoff MainActivity uses. Above it the list shows details side
        // by side, so this screen is not needed.
        if (screenWidthDp > 600) { // no point in keeping this activity on wide screens
            finish();
            return;
        }

        // On recreation the FragmentManager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (SavedInstanceState == null) {
            detailsFragment = new SoundListFragment();
            // The extras carry the "index" put there by ItemsFragment.selectItem.
            detailsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, detailsFragment).commit();
        } else
            detailsFragment = (SoundListFragment) getFragmentManager().findFragmentById(android.R.id.content);

        CompatHelper.applyTouchscreenFix(this);
    }

    /**
     * This menu is shared with MainActivity. Only the player item stays usable here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // hide menu items not used on this screen
        MenuItem item = menu.findItem(R.id.itmSettings);
        item.setVisible(false);
        item.setEnabled(false);

        item = menu.findItem(R.id.itmAbout);
        item.setVisible(false);
        item.setEnabled(false);

        item = menu.findItem(R.id.itmBuy);
        item.setVisible(false);
        item.setEnabled(false);

        playerItem = menu.findItem(R.id.itmPlayer);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.itmPlayer)
            togglePlayback();
        else return super.onOptionsItemSelected(item);

        return true;
    }

    public void onResume() {
        super.onResume();

        // The volume is read again on every resume so it follows the stored setting.
        if (prefs != null)
            volume = prefs.getInt("volume", 3);
    }
}
