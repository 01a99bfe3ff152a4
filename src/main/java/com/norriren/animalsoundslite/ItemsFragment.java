/*
 * Shows the category list and plays sounds from it. Tapping any row except position 1 goes through
 * selectItem. That either swaps the category's SoundListFragment into the fgDetails pane beside
 * the list or, when that pane is absent or hidden, starts DetailsActivity with the position as
 * "index". Position 1 instead plays one random sound from any category through this fragment's own
 * player, stops a playing sound in the details pane and shows MainActivity's play/pause item. The
 * host must be MainActivity, since playerItem, volume and detailsPlayerActive are read from it;
 * onPause releases the player and onSaveInstanceState keeps the selection across recreation.
 */
package com.norriren.animalsoundslite;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Random;

public class ItemsFragment extends ListFragment {
    /**
     * True when the activity layout has a visible fgDetails view, decided once in
     * onActivityCreated.
     */
    private boolean twoPane;
    /**
     * Built in onActivityCreated and attached to every random player; it hides the play/pause item
     * and lets the screen dim again when the sound ends.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Last selected category row, saved as "curChoice" and restored on recreation; it starts at 0,
     * so a first two-pane start shows category 0.
     */
    private int currentChoice = 0;
    /**
     * Activity context cached in onActivityCreated and used for creating the player, its resource
     * lookup and toasts.
     */
    private Context context;
    /**
     * Name toast of the last random sound, kept so the next random play can cancel it.
     */
    private Toast toast;

    // names of animals
    static final int[] itemArrays = {
            R.array.bear, R.array.aquaticBirds, R.array.flightlessBirds, R.array.songBirds,
            R.array.dogs, R.array.crickets, R.array.cats, R.array.frogs,
            R.array.hoofed, R.array.monkeys, R.array.oceanMammals, R.array.dinosaurs,
            R.array.smallMammals
    };

    // filenames of animals
    static final int[] fileArrays = {
            R.array.bearFiles, R.array.aquaticBirdsFiles, R.array.flightlessBirdsFiles, R.array.songBirdsFiles,
            R.array.dogsFiles, R.array.cricketsFiles, R.array.catsFiles, R.array.frogsFiles,
            R.array.hoofedFiles, R.array.monkeysFiles, R.array.oceanMammalsFiles, R.array.dinosaursFiles,
            R.array.smallMammalsFiles
    };

    // credits for sounds
    static final int[] creditArrays = {
            R.array.bearL, R.array.aquaticBirdsL, R.array.flightlessBirdsL, R.array.songBirdsL,
            R.array.dogsL, R.array.cricketsL, R.array.catsL, R.array.frogsL,
            R.array.hoofedL, R.array.monkeysL, R.array.oceanMammalsL, R.array.dinosaursL,
            R.array.smallMammalsL
    };

    /**
     * Media usage attributes, only built on Lollipop and newer and left null before that.
     */
    private AudioAttributes audioAttributes;
    /**
     * Player for random sounds; MainActivity pauses and resumes it from the menu when
     * detailsPlayerActive is false, and it is null again after onPause.
     */
    MediaPlayer player;

    private void selectItem(int position) {
        currentChoice = position;

        if (twoPane) {
            getListView().setItemChecked(position, true);

            // nothing currently selected or new selection
            SoundListFragment details = (SoundListFragment) getFragmentManager().findFragmentById(R.id.fgDetails);

            // The details pane is only replaced when it is empty or shows another category, so
            // tapping the current category again keeps its existing fragment.
            if (details == null || details.getCategory() != position) {
                SoundListFragment newDetails = SoundListFragment.newInstance(position);

                // transition
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                // replace removes any fragment in fgDetails before adding the new one, and the
                // fade plays when the transaction commits.
                ft.replace(R.id.fgDetails, newDetails);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        } else {
            // new activity on small screens
            Intent intent = new Intent();
            // DetailsActivity hands these extras to its SoundListFragment as arguments, so the
            // category travels under "index".
            intent.setClass(getActivity(), DetailsActivity.class);
            intent.putExtra("index", position);
            startActivity(intent);

            // hide menu item after switching activities
            ((MainActivity) getActivity()).playerItem.setVisible(false);
        }
    }

    /**
     * Attributes are built first; the list, pane mode and any saved selection are then set up, and
     * the completion listener is created last.
     */
    public void onActivityCreated(Bundle SavedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();

        super.onActivityCreated(SavedInstanceState);

        String[] categories = getResources().getStringArray(R.array.categories);

        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, categories));

        // check if there is a view for sound name list
        View detailsFrame = getActivity().findViewById(R.id.fgDetails);
        // A details frame that exists but is not VISIBLE still counts as single-pane, so rows then
        // open DetailsActivity.
        twoPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        // Only present on recreation; "scroll" holds the first visible row saved in
        // onSaveInstanceState.
        if (SavedInstanceState != null) {
            // category preserved on screen orientation change
            currentChoice = SavedInstanceState.getInt("curChoice", 0);
            getListView().smoothScrollToPosition(SavedInstanceState.getInt("scroll"));
        }

        // Single choice mode lets setItemChecked highlight the row, and selectItem re-shows the
        // details for currentChoice; single-pane mode skips this so recreation does not launch
        // DetailsActivity again.
        if (twoPane) { // user can select category and sounds at once
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // restore selection on screen orientation change
            selectItem(currentChoice);
        }

        context = getActivity();

        // volume keys control the media stream, also when playing random sounds
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        completionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                ((MainActivity) getActivity()).playerItem.setVisible(false);

                // allow screen to dim again
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Row 1 is the random entry and never reaches selectItem or changes currentChoice.
        if (position != 1)
            selectItem(position); // normal selection
        else { // random selection
            Random rnd = new Random();

            // The category is chosen uniformly over the 13 entries of fileArrays, then n uniformly
            // within that category's file names, so a sound in a small category is more likely
            // than one in a large category.
            int category = rnd.nextInt(ItemsFragment.fileArrays.length);
            int n = rnd.nextInt(getResources().getStringArray(ItemsFragment.fileArrays[category]).length);

            // Any exception in this block skips the remaining steps without notice.
            try {
                // The previous random player is stopped and released before a new one is created,
                // so only one random sound plays at a time.
                if (player != null) {
                    player.stop();
                    player.release();
                }

                // The file name string at [category][n] is looked up by name as a raw resource of
                // this package.
                player = MediaPlayer.create(context, getActivity().getResources().getIdentifier(getResources().getStringArray(fileArrays[category])[n], "raw", context.getPackageName()));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    player.setAudioAttributes(audioAttributes);

                // The stored volume is divided by 5, so the default 3 gives 0.6 per channel; a
                // limited profile always gets 0.1.
                if (!CompatHelper.isAudioLimited(context)) {
                    float vol = ((MainActivity) getActivity()).volume / 5.0f;

                    player.setVolume(vol, vol);
                } else
                    player.setVolume(0.1f, 0.1f);

                player.setOnCompletionListener(completionListener);
                player.start();

                // don't dim screen while playing sound
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // the category list's player is the one that the pause item controls
                ((MainActivity) getActivity()).detailsPlayerActive = false;

                // Zero media volume shows the muted notice instead of the name; that notice is not
                // kept in toast, so it is never cancelled here.
                if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) // inform user that sound has been muted
                    Toast.makeText(context, getResources().getString(R.string.muted), Toast.LENGTH_SHORT).show();
                else { // show name of playing sound
                    if (toast != null) // cancel possibly previous toast
                        toast.cancel();

                    toast = Toast.makeText(context, getResources().getStringArray(itemArrays[category])[n], Toast.LENGTH_SHORT);
                    toast.show();
                }

                // playerItem stays null until MainActivity's options menu has been created.
                if (((MainActivity) getActivity()).playerItem != null) // show option for controlling playback in menu
                    ((MainActivity) getActivity()).playerItem.setVisible(true);

                // stop playback of possibly playing sound in current sound list screen
                if (getFragmentManager().findFragmentById(R.id.fgDetails) != null) {
                    // Only a details sound that is playing is stopped; a paused one is left as it
                    // is.
                    SoundListFragment details = (SoundListFragment) getFragmentManager().findFragmentById(R.id.fgDetails);

                    if (details.player != null && details.player.isPlaying())
                        details.player.stop();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The menu item is hidden and the random player released before super.onPause, so a later
     * resume starts with no player.
     */
    public void onPause() {
        // allow screen to dim once more
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (player != null) {
            ((MainActivity) getActivity()).playerItem.setVisible(false);

            if (player.isPlaying()) {
                player.stop();
            }
            player.release();

            player = null;
        }

        super.onPause();
    }

    /**
     * Both keys are read back in onActivityCreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("curChoice", currentChoice);
        outState.putInt("scroll", getListView().getFirstVisiblePosition());
    }
}
