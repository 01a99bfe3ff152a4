/*
 * Drives the sound-list screen, the per-sound info screen and the export flow. Each test first
 * registers sound lengths through Device so MediaPlayer can play raw resources. It then builds
 * activities from intent extras, taps rows with MainActivityTest's helpers, and idles the main
 * looper so posted work runs before asserting. The "index" extra is a row of the main category
 * list, where 0 is All and 2 is Bears. The "category" and "sound" extras are zero-based positions
 * in the category arrays, so the info screen for Bears gets category 2 - 2 = 0.
 */
package com.norriren.animalsoundslite;

import static android.os.Looper.getMainLooper;
import static com.norriren.animalsoundslite.MainActivityTest.keepsScreenOn;
import static com.norriren.animalsoundslite.MainActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        Device.install();
    }

    /**
     * Idling after setup lets posted list and player work finish, so rows exist before getChildAt
     * is used.
     */
    private static DetailsActivity details(Intent intent) {
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Returned as a controller so tests can also pause or recreate the screen.
     */
    private static ActivityController<SoundInfoActivity> soundInfo(int category, int sound) {
        return Robolectric.buildActivity(SoundInfoActivity.class, new Intent().putExtra("category", category).putExtra("sound", sound)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensItsSoundsWithPicturesAndInfoButtons() {
        MainActivity main = MainActivityTest.start();
        // Row 2 of the category list is Bears, and the started intent is handed to a new
        // DetailsActivity as the system would hand it.
        tap(MainActivityTest.items(main).getListView(), 2);
        DetailsActivity bears = details(shadowOf(main).getNextStartedActivity());
        assertEquals("Bears", bears.getTitle().toString());
        ListView list = bears.findViewById(R.id.lstSounds);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("Grizzly Bear", ((TextView) row.findViewById(R.id.txtItem)).getText().toString());
        assertEquals(R.drawable.grizzly_bear, shadowOf(((ImageView) row.findViewById(R.id.imgThumb)).getDrawable()).getCreatedFromResId());
        // A focusable button inside a row would take clicks away from the ListView's item
        // handling, so it must stay unfocusable.
        assertFalse(row.findViewById(R.id.btnInfo).isFocusable());
        row.findViewById(R.id.btnInfo).performClick();
        Intent info = shadowOf(bears).getNextStartedActivity();
        assertEquals(SoundInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(0, info.getIntExtra("category", -1));
        // Grizzly Bear is sound 1 of category 0, and Black Bear is sound 0, as the export test
        // shows.
        assertEquals(1, info.getIntExtra("sound", -1));
    }

    @Test
    public void infoButtonStillWorksAfterRotation() {
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("index", 2)).setup();
        // Recreating stands for a rotation, so the new instance's rows must get their info-button
        // listener again.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        ((ListView) controller.get().findViewById(R.id.lstSounds)).getChildAt(0).findViewById(R.id.btnInfo).performClick();
        assertEquals(SoundInfoActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allListsEverySoundByNameAndTapsReachTheRightSound() {
        DetailsActivity all = details(new Intent().putExtra("index", 0));
        ListView list = all.findViewById(R.id.lstSounds);
        List<String> shown = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < list.getCount(); i++)
            shown.add((String) list.getItemAtPosition(i));
        // Counting names over every category array checks that All drops or repeats nothing, and
        // the sorted copy checks that it is in case-insensitive order.
        for (int names : ItemsFragment.itemArrays)
            total += app.getResources().getStringArray(names).length;
        List<String> sorted = new ArrayList<>(shown);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(total, shown.size());
        assertEquals(sorted, shown);

        int raven = shown.indexOf("Raven");
        tap(list, raven);
        assertEquals(Device.source("raven_croak"), shadowOf(all.detailsFragment.player).getDataSource());
        // A long press also opens the info screen, and Raven comes back as category 3, sound 1.
        // This shows All maps each row back to its source array.
        list.getOnItemLongClickListener().onItemLongClick(list, null, raven, raven);
        Intent info = shadowOf(all).getNextStartedActivity();
        assertEquals(3, info.getIntExtra("category", -1));
        assertEquals(1, info.getIntExtra("sound", -1));
    }

    @Test
    public void pauseItemPausesAndResumesAndHidesAtTheEndOrWhenLeft() {
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("index", 2)).setup();
        DetailsActivity activity = controller.get();
        // Row 0 of Bears starts playing and shows the player menu item.
        tap((ListView) activity.findViewById(R.id.lstSounds), 0);
        MediaPlayer player = activity.detailsFragment.player;
        assertTrue(activity.playerItem.isVisible());
        // The same menu item pauses and clears the keep-screen-on flag, and a second press resumes
        // and sets the flag again.
        shadowOf(activity).clickMenuItem(R.id.itmPlayer);
        assertFalse(player.isPlaying());
        assertFalse(keepsScreenOn(activity));
        shadowOf(activity).clickMenuItem(R.id.itmPlayer);
        assertTrue(player.isPlaying());
        assertTrue(keepsScreenOn(activity));
        // Two seconds let the short bear sound reach its end, and completion hides the item.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.playerItem.isVisible());

        tap((ListView) activity.findViewById(R.id.lstSounds), 1);
        // Pausing the screen while a sound plays must hide the item and release the player,
        // leaving the field null.
        controller.pause();
        assertFalse(activity.playerItem.isVisible());
        assertNull(activity.detailsFragment.player);
    }

    @Test
    public void soundInfoShowsNameImageLengthAndCredit() {
        SoundInfoActivity info = soundInfo(0, 1).get();
        assertEquals("Grizzly Bear", text(info, R.id.txtTitle));
        assertEquals(R.drawable.grizzly_bear, shadowOf(((ImageView) info.findViewById(R.id.imgAnimal)).getDrawable()).getCreatedFromResId());
        // The length comes from the duration Device registered from the Ogg file and is shown as
        // minutes and seconds.
        assertEquals("00:01", text(info, R.id.txtTime));
        assertEquals("Grizzly Bear: 0.45 s tone of 225 Hz made for this project CC BY 3.0", text(info, R.id.txtCredit));
    }

    @Test
    public void lengthIsShownAsMinutesAndSeconds() {
        // Category 12 is Small mammals, row 14 of the main list, and its sound 1 is
        // raccoon_chatter. This 75400 ms length, registered after setUp, is the one the player
        // reports, and 75 whole seconds read as 01:15.
        ShadowMediaPlayer.addMediaInfo(Device.source("raccoon_chatter"), new ShadowMediaPlayer.MediaInfo(75400, 0));
        assertEquals("01:15", text(soundInfo(12, 1).get(), R.id.txtTime));
    }

    @Test
    public void playButtonPlaysFromTheStartPausesAndComesBackAtTheEnd() {
        ActivityController<SoundInfoActivity> screen = soundInfo(12, 1);
        SoundInfoActivity info = screen.get();
        Button play = info.findViewById(R.id.btnPlay);
        play.performClick();
        // The player is a private field read by reflection, so this name must match the activity's
        // field.
        MediaPlayer player = ReflectionHelpers.getField(info, "player");
        assertTrue(player.isPlaying());
        assertEquals(app.getString(R.string.stopSound), play.getText().toString());
        // After half a second the sound is still playing, so the next click pauses it and the
        // label goes back to play.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(app.getString(R.string.playSound), play.getText().toString());
        // A third click starts over from position 0 instead of resuming at 500 ms.
        play.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        // Reaching the end on its own also resets the label, and pausing the screen then releases
        // the player into the END state.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.playSound), play.getText().toString());
        screen.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void exportWritesTheSoundIntoThePickedDocumentOrSaysItFailed() throws Exception {
        // Registering a handler for the create-document intent makes a picker available; without
        // one, export takes the dialog path tested below.
        Device.installApp(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/ogg"));
        SoundInfoActivity info = soundInfo(0, 0).get();
        info.findViewById(R.id.btnExport).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        // The suggested title is the file name of category 0, sound 0, plus .ogg.
        assertEquals("black_bear.ogg", picker.intent.getStringExtra(Intent.EXTRA_TITLE));

        File document = File.createTempFile("export", ".ogg");
        document.deleteOnExit();
        // The temp file stands in as the document the user picked, and its contents must match the
        // raw resource byte for byte.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        try (InputStream sound = app.getResources().openRawResource(Device.id("black_bear"))) {
            assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(document.toPath()));
        }
        // A path under a regular file cannot be opened for writing, so the export fails and shows
        // the save-error toast.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(document, "no/such.ogg"))));
        assertEquals(app.getString(R.string.errorSave), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithoutPickerSaysSoAlsoAfterRotation() {
        ActivityController<SoundInfoActivity> controller = soundInfo(0, 0);
        controller.get().findViewById(R.id.btnExport).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SAFNotSupported), shadowOf(dialog).getMessage().toString());
        controller.recreate();
        // After recreation a new dialog with the same message is showing, so the dialog survives
        // the rotation.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.SAFNotSupported), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
