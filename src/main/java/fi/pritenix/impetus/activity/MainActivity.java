/*
 * Sets up a timer tab and an edit tab, shows the changes screen once per process, and acts on the
 * intent that started or reached the activity. A shortcut's plan id loads that plan and selects
 * the timer tab. A viewed file's bytes are imported, but only in the full version. onResume
 * reloads interval settings from the default preferences, starts the Pebble link and, if any
 * speech option is on, text-to-speech. onPause saves the defaults and closes speech again. Other
 * screens can request a tab with switchToTabOnResume, and that request is applied at the next
 * onResume.
 */
package fi.pritenix.impetus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.activity.options.FullVersionReminder;
import fi.pritenix.impetus.common.ShortcutMaker;
import fi.pritenix.impetus.fragment.EditTabListener;
import fi.pritenix.impetus.fragment.TimerTabListener;
import fi.pritenix.impetus.preferences.ImpetusPrefs;
import fi.pritenix.impetus.task.ByteImportProgressTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: an action bar with the timer tab (0) and the edit tab (1).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The application object acts as the controller for plans, settings, speech and the UI lock.
     */
    private ImpetusApplication controller;
    /**
     * Tab to select at the next onResume, or -1.
     */
    private int tabOnResume = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = (ImpetusApplication) getApplication();

        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText(R.string.str_tab_timer)
                .setTabListener(new TimerTabListener(this, "timer")));
        bar.addTab(bar.newTab().setText(R.string.str_tab_edit)
                .setTabListener(new EditTabListener(this, controller, "edit")));

        // seenChanges is static, so the changes screen appears once per process, not once per
        // install.
        if (!ImpetusApplication.seenChanges) {
            ImpetusApplication.seenChanges = true;
            startActivity(new Intent(this, ChangesActivity.class));
        }
        // onNewIntent runs the same handling for intents delivered to an instance that is already
        // running.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A shortcut opens its plan; a preset file opened with the app is imported.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra(ShortcutMaker.EXTRA_PLAN_ID)) {
            // The default 1 is used only when the extra is present but is not a long.
            controller.loadPlanToCurrent(intent.getLongExtra(ShortcutMaker.EXTRA_PLAN_ID, 1), true);
            // Removing the extra means handling this same intent object again does not reload the
            // plan.
            intent.removeExtra(ShortcutMaker.EXTRA_PLAN_ID);
            switchToTab(0);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // Without the full version, only the reminder is shown and the file is never read.
            if (!controller.isFullVersion()) {
                FullVersionReminder.remindFullVersion(this);
            } else {
                try {
                    new ByteImportProgressTask(this, read(intent)).execute();
                } catch (IOException e) {
                    // The content could not be opened or read, so no import task starts.
                    Crouton.makeText(this, R.string.str_import_failed, Style.ALERT).show();
                }
            }
            // Clearing the data likewise keeps the same intent from importing the file twice.
            intent.setData(null);
        }
        refreshNav();
    }

    /**
     * Copies the whole content stream into memory, 4096 bytes at a time, and returns the bytes.
     */
    private byte[] read(Intent intent) throws IOException {
        InputStream in = getContentResolver().openInputStream(intent.getData());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read again on each resume, so changes made in another screen take effect
        // when the user returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        controller.initIntervalSettings(prefs);
        controller.initPebble();
        // Speech starts only when at least one of the four speech options is on. Each option
        // defaults to off.
        if (prefs.getBoolean(ImpetusPrefs.SPEECH, false) || prefs.getBoolean(ImpetusPrefs.SPEECH_COUNT, false)
                || prefs.getBoolean(ImpetusPrefs.SPEECH_NEXT, false) || prefs.getBoolean(ImpetusPrefs.SPEECH_ELAPSED, false)) {
            controller.initTextToSpeech();
        }
        // Applies a tab requested while the activity was away, then resets the request to -1 so it
        // fires only once.
        if (tabOnResume != -1) {
            switchToTab(tabOnResume);
            tabOnResume = -1;
        }
        refreshNav();
    }

    @Override
    protected void onPause() {
        // Defaults are saved and speech is released every time the activity leaves the foreground.
        // onResume may reopen speech.
        controller.saveDefaultSettings();
        controller.closeTextToSpeech();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is hidden while the UI lock is on.
        if (isUiLocked()) {
            // Returning false keeps the options menu from being shown.
            return false;
        }
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean isUiLocked() {
        return controller.isUiLocked();
    }

    /**
     * Tab index 0 is the timer tab and 1 is the edit tab, matching the order in which onCreate
     * adds them.
     */
    public void switchToTab(int tab) {
        getSupportActionBar().setSelectedNavigationItem(tab);
        refreshNav();
    }

    /**
     * This only records the index. The switch itself happens in the next onResume, for example
     * when a child activity finishes.
     */
    public void switchToTabOnResume(int tab) {
        tabOnResume = tab;
    }

    /**
     * Shows the current plan's name in the action bar.
     */
    public void refreshNav() {
        getSupportActionBar().setTitle(controller.getCurrentPlan().getDescription());
    }
}
