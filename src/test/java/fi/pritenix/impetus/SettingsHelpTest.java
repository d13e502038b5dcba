/*
 * Covers the settings screen, help pages, tutorial, change log and upgrade item reached from
 * MainActivity. Menu clicks only record the intents they start; next takes the recorded intent for
 * the wanted class, and the test builds that activity from it with Robolectric. Settings are
 * changed by tapping rows or by setting preference values directly. The result is then read back
 * from prefs, the app or the timer screen. Each test opens its plan with the ScreenTest helpers
 * first.
 */
package fi.pritenix.impetus;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.viewpagerindicator.CirclePageIndicator;

import fi.pritenix.impetus.activity.ChangesActivity;
import fi.pritenix.impetus.activity.HelpActivity;
import fi.pritenix.impetus.activity.TutorialActivity;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.preferences.ImpetusPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, help pages, the tutorial, the change log and the upgrade item.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest extends ScreenTest {

    private Intent next(Class<?> activityClass) {
        Intent intent;
        // Removes intents from the app's started-activity queue until one targets the class,
        // dropping the others, and returns null when the queue runs out.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(activityClass.getName()));
        return intent;
    }

    private ImpetusPreferenceActivity openSettings() {
        shadowOf(activity).clickMenuItem(R.id.open_settings);
        // The intent started by the menu item becomes the settings activity's launch intent.
        return Robolectric.buildActivity(ImpetusPreferenceActivity.class, next(ImpetusPreferenceActivity.class))
                .setup().get();
    }

    /** Taps the preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    private static void tap(ImpetusPreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        // Positions are those of the root adapter, which the click reuses as list positions.
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key with no row fails the test.
        throw new AssertionError("no setting " + key);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void changedSettingsTakeEffect() {
        open(simplePlan());
        ImpetusPreferenceActivity settings = openSettings();
        // Tapping the row toggles useskip from its false default to true.
        tap(settings, "useskip");
        ((ListPreference) settings.findPreference("countdown_secs")).setValue("10");
        ((EditTextPreference) settings.findPreference("worktext")).setText("Push");
        // Pausing and resuming makes the screen read the changed preferences again.
        screen.pause().resume();
        assertEquals(View.VISIBLE, root.findViewById(R.id.skipButton).getVisibility());
        assertEquals("Push", app.makeDefaults().getWorkDescription());

        click(R.id.goButton);
        // 14 ticks are the 5-second warm-up plus 9 seconds into the 20-second work, leaving 11.
        tick(5 + 9);
        app.skipTimer();
        // Skip now cuts the work to the new 10-second countdown, 10000 ms.
        assertEquals(10000, app.getCurrentPlan().getTimeLeft());
    }

    @Test
    public void everySettingHasTheDefaultTheCodeReads() {
        // Writes the XML defaults into prefs without overriding values already present.
        PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        String[] trueKeys = {"sounds", "button_sounds", "skiprest"};
        String[] falseKeys = {"vibrate", "haptic", "speech", "speech_next", "speech_count", "speech_elapsed",
            "beep_mute", "beep_halfway", "usemedia", "useremote", "blinkscreen", "colorall", "keepscreen",
            "uselock", "shakego", "shakeskip", "useskip", "overtimecount", "writelog", "autopause",
            "usepebble", "startpebble"};
        for (String key : trueKeys) {
            assertTrue(key, prefs.getBoolean(key, false));
        }
        for (String key : falseKeys) {
            // The contains check keeps the true fallback below from letting a missing key pass.
            assertTrue(key, prefs.contains(key));
            assertFalse(key, prefs.getBoolean(key, true));
        }
        assertEquals("3", prefs.getString("countdown_secs", null));
        assertEquals("0", prefs.getString("peek_next", null));
        assertEquals("normal", prefs.getString("landscape_mode", null));
        // The phase-name defaults must equal the app's own string resources.
        assertEquals(app.getString(R.string.str_work), prefs.getString("worktext", null));
        assertEquals(app.getString(R.string.str_rest), prefs.getString("resttext", null));
        assertEquals(app.getString(R.string.str_warmup), prefs.getString("preptext", null));
        assertEquals(app.getString(R.string.str_cooldown), prefs.getString("cooldowntext", null));
        assertEquals(app.getString(R.string.str_finished), prefs.getString("finishedtext", null));
    }

    @Test
    public void helpPagesFollowTheScreen() {
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.open_help);
        // The timer tab asks for the main help page.
        assertEquals("main.html", next(HelpActivity.class).getStringExtra("url"));
        prefs.edit().putBoolean("seentutorial", true).commit();
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.open_help);
        Intent help = next(HelpActivity.class);
        // The editor tab of a simple plan asks for the basic editing page.
        assertEquals("basic_edit.html", help.getStringExtra("url"));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // HelpActivity loads the page from the app's asset folder.
        assertEquals("file:///android_asset/basic_edit.html",
                shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content))
                        .getChildAt(0)).getLastLoadedUrl());

        // This plan is not marked simple, so its editor tab is the advanced one.
        Plan advanced = new Plan();
        advanced.setDescription("Advanced");
        open(advanced);
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.open_help);
        assertEquals("advanced_edit.html", next(HelpActivity.class).getStringExtra("url"));
    }

    @Test
    public void tutorialOpensOnceFromTheListEditor() {
        Plan advanced = new Plan();
        advanced.setDescription("Advanced");
        open(advanced);
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        // The first visit to the list editor of a non-simple plan starts the tutorial.
        ActivityController<TutorialActivity> tutorial =
                Robolectric.buildActivity(TutorialActivity.class, next(TutorialActivity.class)).setup();
        CirclePageIndicator indicator = (CirclePageIndicator) tutorial.get().findViewById(R.id.indicator);
        assertEquals(4, ((android.support.v4.view.ViewPager) tutorial.get().findViewById(R.id.pager))
                .getAdapter().getCount());
        assertTrue(indicator.getVisibility() == View.VISIBLE);
        // Back on the tutorial records it as seen.
        tutorial.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(prefs.getBoolean("seentutorial", false));

        activity.switchToTab(0);
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        // With the flag stored, a second visit to the editor does not start it again.
        assertNull(next(TutorialActivity.class));
    }

    @Test
    public void changeLogOpensAtTheFirstStartOfAVersion() throws Exception {
        // The static flag is cleared, so the next open behaves as the first start of this version.
        ImpetusApplication.seenChanges = false;
        open(simplePlan());
        ActivityController<ChangesActivity> changes =
                Robolectric.buildActivity(ChangesActivity.class, next(ChangesActivity.class)).setup();
        changes.get().findViewById(R.id.closeButton).performClick();
        assertTrue(changes.get().isFinishing());
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Closing the log stores the running version code.
        assertEquals(version, prefs.getInt("seenchanges", 0));

        // Running onCreate again, as a new start would, reads the stored code and sets the flag.
        app.onCreate();
        assertTrue(ImpetusApplication.seenChanges);
        open(simplePlan());
        assertNull(next(ChangesActivity.class));
    }

    @Test
    public void upgradeIsOfferedOnlyUnpaidAndOpensTheStore() {
        open(simplePlan());
        // A PopupMenu only supplies an empty Menu for the activity to inflate into.
        Menu menu = new PopupMenu(activity, root).getMenu();
        activity.onCreateOptionsMenu(menu);
        // The timer fragment's prepare step decides whether the upgrade item is visible.
        activity.getSupportFragmentManager().findFragmentByTag("timer").onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.upgrade).isVisible());
        shadowOf(activity).clickMenuItem(R.id.upgrade);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Activity intents that name a component are skipped until the store link, which has none.
        while (store.getComponent() != null) {
            store = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("market://details?id=fi.pritenix.impetusplus", store.getDataString());

        FullVersion.install(app);
        activity.getSupportFragmentManager().findFragmentByTag("timer").onPrepareOptionsMenu(menu);
        // After FullVersion.install the same prepare step hides the item.
        assertFalse(menu.findItem(R.id.upgrade).isVisible());
    }
}
