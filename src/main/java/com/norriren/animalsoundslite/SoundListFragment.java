/*
 * Fragment listing the sounds of one category, chosen by the "index" argument. Index 0 builds an
 * "All" list merged from every category and sorted by name; a higher index n shows category n - 2
 * of the parallel resource arrays. A tap plays the sound in the fragment's single MediaPlayer and
 * updates the host's pause menu item and volume. The host must be MainActivity or DetailsActivity.
 * A long press opens SoundInfoActivity with category and sound indices. The player is released in
 * onPause, and the first visible row is saved so the list can scroll back after recreation.
 */
package com.norriren.animalsoundslite;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoundListFragment extends Fragment {
    /**
     * In the "All" list, soundTitles is sorted for display, while originalTitles keeps build
     * order. originalTitles matches soundFiles, categoryIndices and soundIndices entry for entry.
     * Rows map back through originalTitles.indexOf, so a title present twice always resolves to
     * its first occurrence.
     */
    List<String> soundTitles, originalTitles;
    List<Integer> soundIndices, categoryIndices;
    MediaPlayer player;
    private ListView listView;
    private Context context;
    private MediaPlayer.OnCompletionListener completionListener;
    private List<String> soundFiles;
    private final int[] fileArrays = ItemsFragment.fileArrays;
    private final int[] itemArrays = ItemsFragment.itemArrays;
    private AudioAttributes audioAttributes;
    private final SoundNameComparator comparator = new SoundNameComparator();

    /**
     * The category index travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static SoundListFragment newInstance(int index) {
        SoundListFragment f = new SoundListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns 0, the "All" list, when no index was stored.
     */
    public int getCategory() {
        return getArguments().getInt("index", 0);
    }

    void openDetails(int category, int sound) {
        Intent soundIntent = new Intent(getActivity(), SoundInfoActivity.class);
        soundIntent.putExtra("category", category);
        soundIntent.putExtra("sound", sound);
        startActivity(soundIntent);
    }

    /**
     * Fragment indices are offset by 2 from the resource arrays: index 3 opens category 1.
     */
    void openSound(int sound) {
        openDetails(getCategory() - 2, sound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootLayout = null;
        // With no container there is no view to build, and the method returns null.
        if (container != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
            }
            LayoutInflater activityInflater = LayoutInflater.from(getActivity());
            rootLayout = new LinearLayout(getActivity());
            final View linearLayout = activityInflater.inflate(R.layout.activity_details, null);

            // Only a DetailsActivity host takes its title from the categories array.
            if (getActivity().getClass() == DetailsActivity.class) {
                getActivity().setTitle(getResources().getStringArray(R.array.categories)[getCategory()]);
            }

            listView = linearLayout.findViewById(R.id.lstSounds);
            context = getActivity();

            if (getCategory() == 0) {     // The "All" category, sorted by name
                soundTitles = new ArrayList<>();
                soundFiles = new ArrayList<>();
                originalTitles = new ArrayList<>();
                soundIndices = new ArrayList<>();
                categoryIndices = new ArrayList<>();
                Resources resources = getResources();
                // Walks every category in order. Entry j of itemArrays and fileArrays gives
                // matching title and file arrays, so sound a of category j is recorded with its
                // file, j and a at the same list position.
                for (int j = 0; j < itemArrays.length; j++) {
                    String[] categoryArray = resources.getStringArray(itemArrays[j]);
                    String[] fileArray = resources.getStringArray(fileArrays[j]);
                    for (int a = 0; a < categoryArray.length; a++) {
                        soundTitles.add(categoryArray[a]);
                        originalTitles.add(categoryArray[a]);
                        soundFiles.add(fileArray[a]);
                        categoryIndices.add(j);
                        soundIndices.add(a);
                    }
                }
                // Only the displayed titles are sorted; the other lists keep build order and are
                // reached through originalTitles.
                Collections.sort(soundTitles, comparator);
                AnimalListAdapter dataAdapter = new AnimalListAdapter(context, soundTitles);
                listView.setAdapter(dataAdapter);
            } else {
                AnimalListAdapter dataAdapter = new AnimalListAdapter(context,
                        Arrays.asList(getResources().getStringArray(itemArrays[getCategory() - 2])));
                listView.setAdapter(dataAdapter);
            }

            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (player != null) {   // Stop ongoing playback
                            player.stop();
                            player.release();
                        }
                        if (getCategory() == 0) {
                            // The tapped row's title is looked up in the unsorted list to find its
                            // file name, which getIdentifier turns into a raw resource ID.
                            player = MediaPlayer.create(context, getActivity().getResources().getIdentifier(soundFiles.get(originalTitles.indexOf(soundTitles.get(position))), "raw", context.getPackageName()));
                        } else {
                            player = MediaPlayer.create(context, getActivity().getResources().getIdentifier(getResources().getStringArray(fileArrays[getCategory() - 2])[position], "raw", context.getPackageName()));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            player.setAudioAttributes(audioAttributes);
                        }
                        // In MainActivity, the activity is told a list sound is active. A sound
                        // still playing from ItemsFragment's player is stopped so that only this
                        // one plays.
                        if (getActivity().getClass().equals(MainActivity.class)) {
                            ((MainActivity) getActivity()).detailsPlayerActive = true;
                            MenuItem item = ((MainActivity) getActivity()).playerItem;
                            if (item != null) {
                                item.setVisible(true);
                                item.setTitle(R.string.pause);
                                item.setIcon(getResources().getDrawable(android.R.drawable.ic_media_pause));
                            }
                            ItemsFragment itemsFragment = null;
                            if (getFragmentManager().findFragmentById(R.id.fgCategories) != null) {
                                itemsFragment = (ItemsFragment) getFragmentManager().findFragmentById(R.id.fgCategories);
                            }
                            if (itemsFragment != null && itemsFragment.player != null && itemsFragment.player.isPlaying()) {
                                itemsFragment.player.stop();
                            }
                            // The gain is the host's volume divided by 5, or a fixed 0.1 when
                            // managed restrictions limit audio.
                            if (!CompatHelper.isAudioLimited(context)) {
                                float volume = ((MainActivity) getActivity()).volume / 5f;
                                player.setVolume(volume, volume);
                            } else {
                                player.setVolume(0.1f, 0.1f);
                            }
                        } else {
                            MenuItem item = ((DetailsActivity) getActivity()).playerItem;
                            if (item != null) {
                                item.setVisible(true);
                                item.setTitle(R.string.pause);
                                item.setIcon(getResources().getDrawable(android.R.drawable.ic_media_pause));
                            }
                            if (!CompatHelper.isAudioLimited(context)) {
                                float volume = ((DetailsActivity) getActivity()).volume / 5f;
                                player.setVolume(volume, volume);
                            } else {
                                player.setVolume(0.1f, 0.1f);
                            }
                        }
                        // completionListener is assigned further down in onCreateView. Taps arrive
                        // only after that method returns, so it is set by now.
                        player.setOnCompletionListener(completionListener);
                        player.start();
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        boolean mute = manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                        if (mute) {
                            Toast.makeText(context, getResources().getString(R.string.muted), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {     // If there is something wrong with the file, MediaPlayer will be null
                    }
                }
            });

            listView.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                               long id) {
                    // A long press opens the detail screen. The "All" list uses the stored
                    // category and sound indices; other lists pass the position through
                    // openSound's offset.
                    if (getCategory() == 0) {
                        int index = originalTitles.indexOf(soundTitles.get(position));
                        openDetails(categoryIndices.get(index), soundIndices.get(index));
                    } else {
                        openSound(position);
                    }
                    // Returning true consumes the long press, so the row's normal click does not
                    // also play the sound.
                    return true;
                }

            });

            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override           // Remove the option to pause once playback ends
                public void onCompletion(MediaPlayer p) {
                    if (getActivity().getClass().equals(MainActivity.class)) {
                        ((MainActivity) getActivity()).playerItem.setVisible(false);
                    } else {
                        ((DetailsActivity) getActivity()).playerItem.setVisible(false);
                    }
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };

            // Converts the padding dimension from pixels to whole dp and back to pixels, dropping
            // any fractional dp. For example, 8 dp at density 2 is 16 px, which becomes 8 dp and
            // then 16 px again.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (int) (getResources().getDimension(R.dimen.smallPadding) / getResources().getDisplayMetrics().density),
                    getActivity().getResources().getDisplayMetrics()
            );
            linearLayout.setPadding(padding, padding, padding, padding);
            rootLayout.addView(linearLayout);

            // Scrolls back toward the first row that was visible when the state was saved.
            if (savedInstanceState != null && listView != null) {
                listView.smoothScrollToPosition(savedInstanceState.getInt("scroll"));
            }
        }
        return rootLayout;
    }

    @Override
    public void onPause() {
        // Clears keep-screen-on. If a player exists, this also hides the host's pause item, stops
        // and releases the player, and clears the field so a later tap builds a new one.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null) {

            if (getActivity().getClass().equals(MainActivity.class)) {
                ((MainActivity) getActivity()).playerItem.setVisible(false);
            } else {
                ((DetailsActivity) getActivity()).playerItem.setVisible(false);
            }

            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onPause();
    }

    @Override                 // Save the index of the first visible item for later
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listView is null when onCreateView had no container, and then nothing is saved.
        if (listView != null) {
            outState.putInt("scroll", listView.getFirstVisiblePosition());
        }
    }

    /**
     * A raw Comparator, so every element it sorts must be a String or compare throws
     * ClassCastException.
     */
    private static class SoundNameComparator implements Comparator {

        int compareNames(String s1, String s2) {        // Place empty strings at the end of an ascending list
            // When either side is empty, the comparison is reversed. For example, ("", "cat")
            // gives a positive result, so the empty title sorts after "cat"; two empty strings
            // compare equal.
            if (s2.length() == 0 || s1.length() == 0) return s2.compareToIgnoreCase(s1);
            return s1.compareToIgnoreCase(s2);
        }

        @Override
        public int compare(Object s1, Object s2) {
            return compareNames((String) s1, (String) s2);
        }
    }

}
