/*
 * Checks the language setting end to end. pick opens SettingsActivity from MainActivity's menu and
 * selects a spinner row. The tests read the result as the per-app locale that CompatHelper reports
 * from API 33, or below it as the "lang" preference and screens rebuilt in that language. As
 * asserted, spinner row 0 follows the system, row 1 is English and row 2 is Spanish.
 */
package com.norriren.animalsoundslite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /** Opens Settings from the menu of a MainActivity and picks a language there. */
    private static SettingsActivity pick(ActivityController<MainActivity> main, int language) {
        shadowOf(main.get()).clickMenuItem(R.id.itmSettings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((Spinner) settings.findViewById(R.id.spnLang)).setSelection(language);
        // Idling delivers the spinner's selection callback, which AdapterView posts rather than
        // calling inside setSelection.
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    private static String firstCategory(MainActivity main) {
        return (String) MainActivityTest.items(main).getListView().getItemAtPosition(0);
    }

    @Test
    public void fromApi33ThePickedLanguageBecomesThePerAppLocale() {
        pick(Robolectric.buildActivity(MainActivity.class).setup(), 2);
        assertEquals("es", CompatHelper.getAppLocales(app));
        RuntimeEnvironment.setQualifiers("es"); // the system applies the per-app locale
        assertEquals("Todos", firstCategory(MainActivityTest.start()));

        pick(Robolectric.buildActivity(MainActivity.class).setup(), 1);
        assertEquals("en", CompatHelper.getAppLocales(app));
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("All", firstCategory(MainActivityTest.start()));

        pick(Robolectric.buildActivity(MainActivity.class).setup(), 0);
        // Row 0 clears the per-app locale, so CompatHelper reports no locale.
        assertEquals("", CompatHelper.getAppLocales(app));
    }

    @Test
    public void belowApi33TheStoredLanguageRebuildsTheScreens() {
        // Lowering SDK_INT makes the app take its pre-33 path, and the finally block restores it
        // even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            SettingsActivity settings = pick(main, 2);
            assertEquals(2, prefs.getInt("lang", -1));
            // Below 33 the settings screen finishes and starts itself again, and the new one's
            // title, Ajustes, shows it already loads Spanish resources.
            assertTrue(settings.isFinishing());
            assertEquals("Ajustes", Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get().getTitle());
            main.pause().stop().restart().start().resume();
            assertTrue(main.get().isFinishing());
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
            assertEquals("Todos", firstCategory(main.get()));

            pick(main, 0);
            assertEquals("All", firstCategory(Robolectric.buildActivity(MainActivity.class).setup().get()));
            // Row 0 stores -1 rather than removing the key, since the lookup with default 0 still
            // returns -1.
            assertEquals(-1, prefs.getInt("lang", 0));

            pick(Robolectric.buildActivity(MainActivity.class).setup(), 1);
            assertEquals(1, prefs.getInt("lang", -1));
            assertEquals("All", firstCategory(Robolectric.buildActivity(MainActivity.class).setup().get()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
