/*
 * Detail screen for one sound, chosen by the "category" and "sound" intent extras, which index the
 * parallel resource arrays shared from ItemsFragment. onCreate sets theme and language and fills
 * in the title, image, duration and credit text. It also creates a MediaPlayer whose duration
 * feeds the time label. The play button toggles that player and rebuilds it after onPause has
 * released it, and the screen stays on while sound plays. Export sends a create-document request,
 * and onActivityResult copies the raw sound bytes into the chosen file. An open message dialog
 * survives recreation through its saved text.
 */
package com.norriren.animalsoundslite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class SoundInfoActivity extends LocaleAwareActivity {

    /**
     * Each entry is an array resource for one category. categoryIndex picks the entry and
     * soundIndex the string within it, so all three arrays must list categories and sounds in the
     * same order.
     */
    private final int[] itemArrays = ItemsFragment.itemArrays;
    private final int[] soundFileNames = ItemsFragment.fileArrays;
    private final int[] credits = ItemsFragment.creditArrays;
    /**
     * Read from the "volume" preference (default 3) and divided by 5 for the player gain, so 3
     * gives 0.6.
     */
    int volume;
    private String exportAction = "com.example.action.CREATE_DOCUMENT";
    private MediaPlayer player;
    /**
     * soundResId is the raw resource named by the file entry at soundIndex; getIdentifier yields 0
     * when no such resource exists.
     */
    private int categoryIndex, soundIndex, soundResId;
    private AudioAttributes audioAttributes;
    private Button playButton;
    private AlertDialog dialog;
    private String dialogText;

    /**
     * Builds a create-document request for an Ogg file. Its suggested name is the sound's file
     * name entry followed by ".ogg".
     */
    private Intent createExportIntent(String action) {
        Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveIntent.setType("audio/ogg");
        saveIntent.putExtra(Intent.EXTRA_TITLE, getResources().getStringArray(soundFileNames[categoryIndex])[soundIndex] + ".ogg");
        return saveIntent;
    }

    /**
     * Uses the saved volume unless managed restrictions limit audio, in which case the gain is
     * fixed at 0.1. player must be non-null when this is called.
     */
    private void applyVolume() {
        if (!CompatHelper.isAudioLimited(this)) {
            player.setVolume(volume / 5f, volume / 5f);
        } else {
            player.setVolume(0.1f, 0.1f);
        }
    }

    /**
     * The text is kept so onSaveInstanceState can store it while the dialog shows, and onCreate
     * can reopen the same message.
     */
    private void showDialog(String text) {
        dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
        dialogText = text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 0 is the one the export button uses. A cancelled picker, or a result with
        // no data, copies nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                // Streams the raw resource into the chosen document in 1024-byte chunks, and
                // try-with-resources closes all three streams. A null data URI or file descriptor
                // surfaces as a NullPointerException and, like an I/O error, ends in the errorSave
                // toast.
                try (InputStream input = getResources().openRawResource(soundResId);
                     ParcelFileDescriptor pfd = getContentResolver().
                            openFileDescriptor(Uri.parse(resultData.getData().toString()), "w");
                     FileOutputStream output = new FileOutputStream(pfd.getFileDescriptor())) {
                    int read;
                    byte[] bytes = new byte[1024];

                    while ((read = input.read(bytes)) > 0) {
                        output.write(bytes, 0, read);
                    }
                } catch (IOException | NullPointerException e) {
                    Toast.makeText(SoundInfoActivity.this, getString(R.string.errorSave), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light theme is applied only outside night mode. It comes before super.onCreate and
        // setContentView so the layout inflates with it.
        if (!CompatHelper.isDarkMode(getResources().getConfiguration())) {
            setTheme(R.style.AppThemeLight);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
        }
        final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // The language is applied before the layout is inflated, so its strings resolve in the
        // saved language.
        CompatHelper.applySavedLanguage(this, prefs, R.string.app_name);
        volume = prefs.getInt("volume", 3);
        Intent i = getIntent();
        categoryIndex = i.getIntExtra("category", 0);
        soundIndex = i.getIntExtra("sound", 0);
        String title = getResources().getStringArray(itemArrays[categoryIndex])[soundIndex];
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_details);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        ImageView image = findViewById(R.id.imgAnimal);
        image.setImageResource(AnimalListAdapter.pickImageResource(title, getResources().getStringArray(R.array.imageBlocks)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        soundResId = getResources().
                getIdentifier(getResources().getStringArray(soundFileNames[categoryIndex])[soundIndex], "raw", getPackageName());
        final Context activity = this;
        final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override           // Restore original button appearance once playback ends
            public void onCompletion(MediaPlayer mp) {
                playButton.setText(getString(R.string.playSound));
                SoundInfoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
        // Reopens a message dialog that was showing when the activity was last recreated.
        if (savedInstanceState != null) {
            dialogText = savedInstanceState.getString("genericDialogText");
            if (dialogText != null) {
                showDialog(dialogText);
            }
        }
        playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The preference is reread on each tap, so a volume changed elsewhere applies to
                // this playback.
                volume = prefs.getInt("volume", 3);
                if (player != null) {
                    applyVolume();
                    // If there's a playback in progress, pause it
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setText(getString(R.string.playSound));
                        SoundInfoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        // A paused or finished player restarts from the beginning instead of
                        // resuming.
                        player.seekTo(0);
                        player.start();
                        playButton.setText(getString(R.string.stopSound));
                        SoundInfoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    // If there is something wrong with the file, MediaPlayer will be null
                    player = MediaPlayer.create(activity, soundResId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        player.setAudioAttributes(audioAttributes);
                    }
                    applyVolume();
                    player.setOnCompletionListener(completionListener);
                    player.start();
                    playButton.setText(getString(R.string.stopSound));
                    SoundInfoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Warns when the music stream volume is zero, because playback would otherwise
                // seem to do nothing.
                AudioManager manager = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
                boolean mute = manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                if (mute) {
                    Toast.makeText(activity, getResources().getString(R.string.muted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The player is created here rather than on the first tap, so its duration can fill the
        // time label.
        player = MediaPlayer.create(this, soundResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioAttributes(audioAttributes);
        }
        applyVolume();
        player.setOnCompletionListener(completionListener);
        TextView time = findViewById(R.id.txtTime);
        // Duration arrives in milliseconds and is shown as two-digit minutes and seconds, never
        // below one second. For example, 75300 ms gives 75 s and "01:15", and 400 ms gives 1 s and
        // "00:01".
        int playTime = Math.max(1, player.getDuration() / 1000);
        DecimalFormat format = new DecimalFormat("##");
        format.setMinimumIntegerDigits(2);
        time.setText(format.format(playTime / 60) + ":" + format.format(playTime % 60));
        ((TextView) findViewById(R.id.txtCredit)).setText(getResources().getStringArray(credits[categoryIndex])[soundIndex]
                        .replace("{pd}", getString(R.string.pd))
                        .replace("{ccby3}", getString(R.string.ccby3))
                        .replace("{sb}", getString(R.string.sb))
                        .replace("{fs}", getString(R.string.fs))
                        .replace("{oga}", getString(R.string.oga))
        );
        Button exportButton = findViewById(R.id.btnExport);
        // Below KitKat the button is hidden when nothing resolves the export request. From KitKat,
        // exportAction becomes ACTION_CREATE_DOCUMENT when some app resolves it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final Intent saveAudio = createExportIntent(exportAction);
            if (saveAudio.resolveActivity(getPackageManager()) == null) {
                exportButton.setVisibility(View.GONE);
            }
        } else {
            final Intent saveAudio = createExportIntent(Intent.ACTION_CREATE_DOCUMENT);
            if (saveAudio.resolveActivity(getPackageManager()) != null)
                exportAction = Intent.ACTION_CREATE_DOCUMENT;
        }
        // Export is offered only from KitKat. Each tap checks again that an app can take the
        // request, and otherwise explains with a dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            exportButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent saveAudio = createExportIntent(exportAction);
                    if (saveAudio.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(saveAudio, 0);
                    } else {
                        showDialog(getString(R.string.SAFNotSupported));
                    }
                }
            });
        } else {
            exportButton.setVisibility(View.GONE);
        }
        // Hardware volume keys then adjust the music stream used for playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        CompatHelper.applyTouchscreenFix(this);
    }

    /**
     * The player is released while the activity is hidden. Setting it to null makes the next play
     * tap build a new one, and the button label returns to play.
     */
    @Override
    public void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            playButton.setText(getString(R.string.playSound));
        }
        super.onPause();
    }

    /**
     * Only the text of a dialog still on screen is saved; onCreate reads it back under the same
     * key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialog != null && dialog.isShowing()) {
            outState.putString("genericDialogText", dialogText);
        }
    }
}
