/*
 * Robolectric tests for the app's links to the outside world: Pebble messages in both directions,
 * the watch app install, autopause on a phone call, the media button and its registration, and the
 * preference backup. Watch input is faked by broadcasting the receive action with a JSON
 * dictionary, and watch output is read back from the broadcasts the app has sent. Each scenario
 * opens a plan through the ScreenTest helpers, then idles the main looper and delivers queued
 * service intents so that receivers and services have run before the asserts.
 */
package fi.pritenix.impetus;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.getpebble.android.kit.util.PebbleDictionary;

import fi.pritenix.impetus.cloud.ImpetusBackupAgent;
import fi.pritenix.impetus.pebble.PebbleComm;
import fi.pritenix.impetus.preferences.ImpetusPreferenceActivity;
import fi.pritenix.impetus.state.PhoneStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Pebble watch, phone calls, the media button and the preference backup.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends ScreenTest {

    /** A button press as the Pebble app broadcasts it. */
    private void watchButton(int button) {
        PebbleDictionary data = new PebbleDictionary();
        // Key 0 carries the button number; in these tests 1 starts or pauses, 2 after a pause ends
        // the session, and 3 makes the app send the plan name.
        data.addInt32(0, button);
        // Uses the app's own uuid; the transaction id is any number.
        Intent intent = new Intent("com.getpebble.action.app.RECEIVE")
                .putExtra("uuid", PebbleComm.APP_UUID)
                .putExtra("transaction_id", 7)
                .putExtra("msg_data", data.toJsonString());
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper, so idling runs the receiver, and the service
        // intents it started are then handed on.
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
    }

    /** The messages sent to the watch so far, as JSON. */
    private List<String> toWatch() {
        List<String> sent = new ArrayList<String>();
        // Every send since the test began is scanned, so the list only grows and the tests index
        // it from the end.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.getpebble.action.app.SEND".equals(intent.getAction())) {
                sent.add(intent.getStringExtra("msg_data"));
            }
        }
        return sent;
    }

    @Test
    public void watchButtonsRunTheSessionAndTheWatchHearsOfIt() {
        prefs.edit().putBoolean("usepebble", true).putBoolean("startpebble", true).commit();
        open(simplePlan());
        watchButton(3);
        // The name is checked in the second to last message, so one more message follows it.
        assertTrue(toWatch().get(toWatch().size() - 2).contains("Simple"));
        watchButton(1);
        assertTrue(app.isRunning());
        // With startpebble on, running must also have broadcast the Pebble start action.
        boolean started = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            started |= "com.getpebble.action.app.START".equals(intent.getAction());
        }
        assertTrue(started);
        // Remembered so the end of the test can show that later updates were sent.
        int before = toWatch().size();
        // Five seconds in, the newest message names a work timer.
        tick(5);
        assertTrue(toWatch().get(toWatch().size() - 1).contains("Work"));
        watchButton(1);
        assertFalse(app.isRunning());
        // Button 2 after the pause ends the session altogether.
        watchButton(2);
        assertFalse(app.isSessionOn());
        assertTrue(toWatch().size() > before);
    }

    @Test
    public void watchButtonsAreIgnoredWhileEditing() {
        prefs.edit().putBoolean("usepebble", true).putBoolean("seentutorial", true).commit();
        open(simplePlan());
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        // With the edit tab open, a start from the watch must not begin a session.
        watchButton(1);
        assertFalse(app.isSessionOn());
    }

    @Test
    public void watchAppInstallCopiesTheAppOrSaysPebbleIsMissing() {
        ImpetusPreferenceActivity settings = Robolectric.buildActivity(ImpetusPreferenceActivity.class).setup().get();
        // checkActivities(true) makes starting an activity that nothing resolves fail, as on a
        // phone without the Pebble app, so the not-installed message is expected.
        shadowOf(app).checkActivities(true);
        PebbleComm.publishWatchface(settings);
        ShadowLooper.idleMainLooper();
        assertTrue(find(settings.getWindow().getDecorView(),
                app.getString(R.string.str_pebble_app_not_installed)) != null);
        // The watch face file exists even though the start failed, so it is copied into the
        // external cache before the start is tried.
        assertTrue(new File(settings.getExternalCacheDir(), "pebbletus.pbw").exists());

        // With checks off the start succeeds and is recorded, so the intent can be read back.
        shadowOf(app).checkActivities(false);
        PebbleComm.publishWatchface(settings);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.getpebble.android.ui.UpdateActivity", install.getComponent().getClassName());
        assertTrue(install.getData().getPath().endsWith("pebbletus.pbw"));
    }

    private TelephonyManager call(boolean autopause) {
        // The receiver's listener lives as long as the process, and each test has a new app.
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "listener", null);
        prefs.edit().putBoolean("autopause", autopause).commit();
        open(simplePlan());
        click(R.id.goButton);
        tick(2);
        // The first state broadcast makes the receiver attach its call-state listener; ringing is
        // set only after it so that the listener hears it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        return telephony;
    }

    @Test
    public void callPausesTheSessionWithAutopause() {
        TelephonyManager telephony = call(true);
        assertFalse(app.isRunning());
        assertTrue(app.isSessionOn());

        // A second state broadcast must not add another listener: exactly one is registered for
        // call state afterwards.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(telephony), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        assertEquals(1, count);
    }

    @Test
    public void callDoesNothingWithoutAutopause() {
        // Without autopause a ringing call leaves the timer running.
        call(false);
        assertTrue(app.isRunning());
    }

    private void mediaButton() {
        // Only key down is sent, which is the only action the receiver acts on.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
    }

    @Test
    public void mediaButtonStartsAndPauses() {
        prefs.edit().putBoolean("useremote", true).commit();
        open(simplePlan());
        mediaButton();
        assertTrue(app.isRunning());
        // The second press must pause rather than restart, and the shown time stays where the
        // pause left it.
        tick(3);
        mediaButton();
        assertFalse(app.isRunning());
        assertEquals("00:02", text(R.id.timeAll));
    }

    @Test
    public void preferenceChangeIsBackedUp() {
        prefs.edit().putBoolean("sounds", false).commit();
        // A single preference commit is enough to mark backup data as changed.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        ImpetusBackupAgent agent = BackupAgentController.of(new ImpetusBackupAgent()).create().get();
        // The agent's helpers are read by reflection: the one under the key prefs must back up
        // exactly the default shared preferences file.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertEquals(Arrays.asList(PreferenceManager.getDefaultSharedPreferencesName(app)), Arrays.asList(files));
    }

    private int mediaButtonReceivers() {
        // The platform helper keeps one session for each registered media button receiver, so the
        // size of its map counts them.
        Object helper = ReflectionHelpers.callStaticMethod(android.media.session.MediaSessionLegacyHelper.class,
                "getHelper", ReflectionHelpers.ClassParameter.from(Context.class, app));
        return ReflectionHelpers.<Map<?, ?>>getField(helper, "mSessions").size();
    }

    @Test
    public void mediaButtonReceiverIsRegisteredOnlyWithRemoteOn() {
        open(simplePlan());
        click(R.id.goButton);
        // useremote is off, so running registers nothing.
        assertEquals(0, mediaButtonReceivers());
        // The long click on reset is used to stop the session, and its service intents are
        // delivered so the teardown runs.
        root.findViewById(R.id.resetButton).performLongClick();
        deliverServiceIntents();
        prefs.edit().putBoolean("useremote", true).commit();
        click(R.id.goButton);
        assertEquals(1, mediaButtonReceivers());
        root.findViewById(R.id.resetButton).performLongClick();
        deliverServiceIntents();
        // Stopping the session unregisters the receiver again.
        assertEquals(0, mediaButtonReceivers());
    }
}
