/*
 * Exercises MainActivity and the screens it opens: the category list, random and tapped playback
 * with volume and screen-on handling, settings, about, the store link, restrictions and
 * configuration changes. setUp registers sound lengths through Device. The static helpers start,
 * items, details, tap and keepsScreenOn are shared with DetailsTest and LanguageTest. Most steps
 * idle the main looper so posted work has run before asserting. The "settings" preferences and the
 * shown dialogs carry over between steps within one test.
 */
package com.norriren.animalsoundslite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Resource qualifier for a screen 820dp wide and 600dp high, which gives MainActivity the
     * layout with sounds beside the categories.
     */
    static final String WIDE = "w820dp-h600dp";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws IOException {
        Device.install();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Both lookups use the platform FragmentManager, and findFragmentById gives null when the
     * layout has no such container.
     */
    static ItemsFragment items(Activity activity) {
        return (ItemsFragment) activity.getFragmentManager().findFragmentById(R.id.fgCategories);
    }

    static SoundListFragment details(Activity activity) {
        return (SoundListFragment) activity.getFragmentManager().findFragmentById(R.id.fgDetails);
    }

    static void tap(ListView list, int position) {
        // getChildAt counts only attached rows, so the position is shifted by the first visible
        // one, and a row scrolled out of view gives a null child. The position itself is also
        // passed as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(getMainLooper()).idle();
    }

    static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * itemArrays[i] and fileArrays[i] are parallel, so a name's index in one gives its file in the
     * other. The first category holding the name wins, and null means no category holds it.
     */
    private String fileOf(String soundName) {
        for (int i = 0; i < ItemsFragment.itemArrays.length; i++) {
            int n = Arrays.asList(app.getResources().getStringArray(ItemsFragment.itemArrays[i])).indexOf(soundName);
            if (n >= 0)
                return app.getResources().getStringArray(ItemsFragment.fileArrays[i])[n];
        }
        return null;
    }

    private static boolean lightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        // isLightTheme resolves to a boolean whose data is nonzero for true.
        return value.data != 0;
    }

    @Test
    public void startShowsCategoriesInLightThemeAndAboutDialogUntilOk() {
        MainActivity activity = start();
        ListView categories = items(activity).getListView();
        // Two fixed rows, All and Random, come before one row per category array, so Bears is row
        // 2.
        assertEquals(2 + ItemsFragment.itemArrays.length, categories.getCount());
        assertEquals("All", categories.getItemAtPosition(0));
        assertEquals("Random", categories.getItemAtPosition(1));
        assertEquals("Bears", categories.getItemAtPosition(2));
        assertEquals("Small mammals", categories.getItemAtPosition(14));
        assertTrue(lightTheme(activity));

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.3", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.txtWebsite).getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.txtPDCredits)).getText().toString().contains("Black Bear"));
        // Confirming the about dialog stores eula=true, so the second start below shows no dialog
        // and the count stays at one.
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getBoolean("eula", false));
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeKeepsTheDarkTheme() {
        assertFalse(lightTheme(start()));
    }

    @Test
    @Config(qualifiers = WIDE)
    public void wideScreenShowsSoundsBesideCategories() {
        MainActivity activity = start();
        // On a wide screen the details pane starts at row 0, All, and follows the tapped row,
        // while a DetailsActivity started there finishes during create.
        assertEquals(0, details(activity).getCategory());
        tap(items(activity).getListView(), 4);
        assertEquals(4, details(activity).getCategory());
        assertTrue(Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("index", 4)).create().get().isFinishing());
    }

    @Test
    public void randomPlaysANamedSoundUntilItEndsOrSaysMuted() {
        MainActivity activity = start();
        ItemsFragment items = items(activity);
        tap(items.getListView(), 1);
        // Random announces its pick in a toast, and fileOf turns that name back into the file the
        // player was given.
        assertEquals(Device.source(fileOf(ShadowToast.getTextOfLatestToast())), shadowOf(items.player).getDataSource());
        assertTrue(items.player.isPlaying());
        // With no stored volume the level is 0.6. The asserted levels fit setting × 0.2, so 4
        // gives 0.8 and 5 gives 1.0, while limitAudio forces 0.1.
        assertEquals(0.6f, shadowOf(items.player).getLeftVolume(), 0.001f);
        assertTrue(activity.playerItem.isVisible());
        assertTrue(keepsScreenOn(activity));
        // Ten seconds are enough for the picked sound to end, which hides the player item and
        // clears the screen-on flag.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.playerItem.isVisible());
        assertFalse(keepsScreenOn(activity));

        // With the music stream at zero, tapping Random shows the muted toast.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tap(items.getListView(), 1);
        assertEquals(app.getString(R.string.muted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = WIDE)
    public void tappedSoundPlaysAtVolumeStopsTheOtherListAndPauses() {
        // commit writes synchronously, so the volume is stored before the activity reads it.
        prefs.edit().putInt("volume", 4).commit();
        MainActivity activity = start();
        tap(items(activity).getListView(), 1);
        MediaPlayer random = items(activity).player;
        SoundListFragment all = details(activity);
        // Row 0 of All is alligator_bellow, and starting it must stop the Random player in the
        // other fragment.
        tap((ListView) activity.findViewById(R.id.lstSounds), 0);
        assertFalse(random.isPlaying());
        assertEquals(Device.source("alligator_bellow"), shadowOf(all.player).getDataSource());
        assertEquals(0.8f, shadowOf(all.player).getLeftVolume(), 0.001f);
        assertTrue(activity.playerItem.isVisible());

        // The player item's title flips between play and pause with each press.
        shadowOf(activity).clickMenuItem(R.id.itmPlayer);
        assertFalse(all.player.isPlaying());
        assertEquals(app.getString(R.string.play), activity.playerItem.getTitle());
        shadowOf(activity).clickMenuItem(R.id.itmPlayer);
        assertTrue(all.player.isPlaying());
        assertEquals(app.getString(R.string.pause), activity.playerItem.getTitle());
    }

    @Test
    public void volumePickedInSettingsIsUsedByTheNextSound() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.itmSettings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Spinner volume = settings.findViewById(R.id.spnVolume);
        assertEquals("3", volume.getSelectedItem());
        // Row 4 stores 5, so the spinner's row index is one below the stored value.
        volume.setSelection(4);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, prefs.getInt("volume", 0));

        // Returning to MainActivity after a settings change makes it finish and launch a fresh
        // copy, which picks up the new volume.
        main.pause().stop().restart().start().resume();
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        MainActivity restarted = start();
        tap(items(restarted).getListView(), 1);
        assertEquals(1f, shadowOf(items(restarted).player).getLeftVolume(), 0.001f);
    }

    @Test
    public void aboutShowsVersionWebsiteAndBothCreditLists() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.itmAbout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.3", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        // With no app for the website URL, the button stays gone and the address shows as text;
        // once a handler is installed, a rebuilt screen's button opens the URL.
        assertEquals(View.GONE, about.findViewById(R.id.btnWebsite).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.txtWebsite).getVisibility());
        String byCredits = ((TextView) about.findViewById(R.id.txtCCBYCredits)).getText().toString();
        String pdCredits = ((TextView) about.findViewById(R.id.txtPDCredits)).getText().toString();
        assertTrue(pdCredits.contains("Black Bear: ") && !pdCredits.contains("Grizzly"));
        assertTrue(byCredits.contains("Grizzly Bear: ") && !byCredits.contains("Black Bear"));
        assertFalse((pdCredits + byCredits).contains("{"));

        Device.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.ojanenURL))));
        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        about.findViewById(R.id.btnWebsite).performClick();
        assertEquals(app.getString(R.string.ojanenURL), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void buyOpensTheStorePageOrSaysNoAppCanOpenIt() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.itmBuy);
        // With no store app installed, the Buy item shows linkError and starts nothing; after
        // installApp it opens the store link.
        assertEquals(app.getString(R.string.linkError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Device.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.storeLink))));
        shadowOf(activity).clickMenuItem(R.id.itmBuy);
        assertEquals(app.getString(R.string.storeLink), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void restrictedProfileOffersLimitAudioWhichQuietsSoundsAndHidesSettings() {
        Bundle stored = new Bundle();
        stored.putBoolean("limitAudio", true);
        final Bundle[] result = new Bundle[1];
        // The ordered broadcast carries the stored restrictions, and the app's receiver answers in
        // its result extras with a RestrictionEntry list whose limitAudio entry mirrors the stored
        // true.
        app.sendOrderedBroadcast(new Intent("android.intent.action.GET_RESTRICTION_ENTRIES").setPackage(app.getPackageName())
                        .putExtra("android.intent.extra.restrictions_bundle", stored), null,
                new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultExtras(true);
                    }
                }, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(getMainLooper()).idle();
        ArrayList<RestrictionEntry> entries = result[0].getParcelableArrayList("android.intent.extra.restrictions_list");
        assertEquals("limitAudio", entries.get(0).getKey());
        assertTrue(entries.get(0).getSelectedState());

        // With limitAudio set as an application restriction, the settings item is hidden and
        // sounds play at 0.1.
        shadowOf(app.getSystemService(UserManager.class)).setApplicationRestrictions(app.getPackageName(), stored);
        MainActivity activity = start();
        assertFalse(activity.settingsItem.isVisible());
        tap(items(activity).getListView(), 1);
        assertEquals(0.1f, shadowOf(items(activity).player).getLeftVolume(), 0.001f);
    }

    @Test
    public void fontSizeChangeRebuildsMainAndClosesDetails() {
        Configuration bigger = new Configuration(app.getResources().getConfiguration());
        bigger.fontScale = 1.3f;
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("index", 2)).setup();
        // A font scale change finishes DetailsActivity, while MainActivity is recreated as a new
        // instance once the looper runs.
        details.configurationChange(bigger);
        assertTrue(details.get().isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        bigger.fontScale = 1.6f;
        main.configurationChange(bigger);
        shadowOf(getMainLooper()).idle();
        assertNotSame(before, main.get());
    }
}
