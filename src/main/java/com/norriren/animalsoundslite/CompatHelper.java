/*
 * Static helpers that smooth over Android version differences. They apply the chosen app language,
 * through the Resources configuration before Android 13 and through LocaleManager from Android 13.
 * They also read whether managed restrictions limit audio, detect night mode, and clear
 * touchscreen focus blocking on the platform action bar views. Both language paths use the same
 * codes, 1 for English and 2 for Spanish. Every method is stateless and acts only on the activity,
 * context or preferences passed in.
 */
package com.norriren.animalsoundslite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.UserManager;
import android.view.ViewGroup;

import java.util.Locale;

class CompatHelper {

    // Stops the action bar containers from blocking keyboard focus
    @TargetApi(Build.VERSION_CODES.O)
    static void applyTouchscreenFix(Activity activity) {
        // setTouchscreenBlocksFocus exists only from API 26, so older versions skip the whole fix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {     // Fetch action_bar_container and action_bar IDs
                int actionContainerId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
                int actionId = activity.getResources().getIdentifier("action_bar", "id", "android");
                // getIdentifier returns 0 when the platform has no such ID. Other failures, such
                // as a missing view or a failed cast, are swallowed by the catch below, which
                // leaves the activity as it was.
                if (actionContainerId != 0) {
                    ((ViewGroup) activity.findViewById(
                            actionContainerId)).setTouchscreenBlocksFocus(false);
                }
                if (actionId != 0) {
                    ((ViewGroup) activity.findViewById(
                            actionId)).setTouchscreenBlocksFocus(false);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Before Android 13, this reapplies the language stored under "lang": 2 gives Spanish, 1
     * English and 0 the device default. The value -1, or any other value, changes nothing. The
     * title is set again so it resolves in the new language, unless titleResId is -1. A reset to
     * default is committed back as -1, so later calls do nothing until a language is chosen again.
     */
    @SuppressLint("CommitPrefEdits")
    static void applySavedLanguage(Activity activity, SharedPreferences prefs, int titleResId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int lang = prefs.getInt("lang", -1);
            if (lang == 2) {
                applyLocale(activity, "es");
                if (titleResId != -1) {
                    activity.setTitle(titleResId);
                }
            } else if (lang == 1) {
                applyLocale(activity, "en");
                if (titleResId != -1) {
                    activity.setTitle(titleResId);
                }
            } else if (lang == 0) {
                applyLocale(activity, "");
                if (titleResId != -1) {
                    activity.setTitle(titleResId);
                }
                prefs.edit().putInt("lang", -1).commit();
            }
        }
    }

    // applyLocale changes the language of the running app on versions before Android 13
    static void applyLocale(Activity activity, String lang) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String defaultLocale = Locale.getDefault().getLanguage();
            Resources resources = activity.getResources();
            Configuration configuration = resources.getConfiguration();
            // The configuration is updated only when its language differs from the target. For
            // example, lang "es" over an "en" configuration updates it. Lang "" with device
            // default "en" over an "es" configuration switches back to "en".
            if ((!lang.equals("") && !configuration.locale.getLanguage().equals(lang)) ||
                    (lang.equals("") && !configuration.locale.getLanguage().equals(defaultLocale))) {
                Locale locale;
                if (lang.equals("")) {
                    locale = new Locale(defaultLocale);
                } else {
                    locale = new Locale(lang);
                }
                // setLocale exists from API 17; earlier versions assign the public locale field
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale);
                } else {
                    configuration.locale = locale;
                }
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * From Android 13, this stores the per-app language. 1 selects English, 2 Spanish, and any
     * other value the empty list, which follows the system language.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    static void setAppLocales(Context context, int language) {
        if (language == 1) {
            context.getSystemService(LocaleManager.class).setApplicationLocales(
                    LocaleList.forLanguageTags("en"));
        } else if (language == 2) {
            context.getSystemService(LocaleManager.class).setApplicationLocales(
                    LocaleList.forLanguageTags("es"));
        } else {
            context.getSystemService(LocaleManager.class).setApplicationLocales(
                    LocaleList.getEmptyLocaleList());
        }
    }

    /**
     * Returns the "limitAudio" boolean from this package's managed restrictions. The result is
     * false before API 18, when the user service or bundle is missing, or when the key is absent.
     */
    static boolean isAudioLimited(Context context) {
        boolean limited = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                Bundle restrictions =
                        userManager.getApplicationRestrictions(context.getPackageName());
                if (restrictions != null) {
                    limited = restrictions.containsKey("limitAudio")
                            && restrictions.getBoolean("limitAudio");
                }
            }
        }
        return limited;
    }

    /**
     * Only UI_MODE_NIGHT_YES counts as dark; undefined or unexpected night bits give false.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    static boolean isDarkMode(Configuration configuration) {
        switch (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return false;
        }
        return false;
    }

    /**
     * Returns the per-app locales as a language tag string, for example "es" after
     * setAppLocales(context, 2).
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    static String getAppLocales(Context context) {
        return context.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags();
    }

}
