/*
 * Runs sessions on the timer tab through the ScreenTest helpers. Each test starts with the go
 * button or another trigger, advances simulated seconds with tick, and checks the phase name,
 * remaining time, notification, app flags and service. The simple plan works out from these
 * asserts to a 5-second warm-up, three 20-second works with 10-second rests between them, and a
 * 5-second cool-down, 90 seconds in all. Preferences written before open switch on skip, overtime,
 * lock, logging, speech, shake and the landscape panel. Broadcasts and sensor events reach the
 * service only after the test idles the looper and delivers intents by hand.
 */
package fi.pritenix.impetus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import android.support.v7.widget.Toolbar;

import fi.pritenix.impetus.common.AccentTimeView2;
import fi.pritenix.impetus.common.CustomToggleButton;
import fi.pritenix.impetus.dialog.IntervalLogDialog;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session on the timer tab, from the go button to the finished state.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ScreenTest {

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up what the NotificationManager shadow holds for id 1976; null if nothing was
        // posted under that id.
        return shadowOf(manager).getNotification(1976);
    }

    @Test
    public void sessionRunsFromGoToFinished() {
        open(simplePlan());
        click(R.id.goButton);
        assertTrue(app.isSessionOn());
        tick(1);
        assertEquals("Warm-up", text(R.id.phaseName));
        // One tick into the 5-second warm-up leaves 4 seconds.
        assertEquals("00:04", text(R.id.timeAll));
        // While the timer runs, the first action offers Pause; once paused it offers Go, as the
        // next test checks.
        assertEquals("Pause", notification().actions[0].title.toString());
        // 50 seconds: the last 4 of warm-up, work 20, rest 10, then 16 into the second work, which
        // puts the round counter at 2/3.
        tick(4 + 20 + 10 + 16);
        assertEquals("Work", text(R.id.phaseName));
        assertEquals("2/3", text(R.id.phaseRound));
        // 39 more: the 4 left of the second work, rest 10, the third work's 20 and a 5-second
        // cool-down end the 90-second plan.
        tick(4 + 10 + 20 + 5);
        assertEquals("Finished!", text(R.id.phaseName));
        assertFalse(app.isSessionOn());
        assertFalse(app.isRunning());
    }

    @Test
    public void notificationActionsPauseResumeAndReset() {
        open(simplePlan());
        click(R.id.goButton);
        tick(2);
        // Sent as the notification's action would send it; the looper and intent delivery let the
        // service act on it.
        app.sendBroadcast(new Intent("PAUSE"));
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
        assertFalse(app.isRunning());
        assertEquals("Go", notification().actions[0].title.toString());
        // Five seconds pass while paused, yet the warm-up still shows the 00:03 it had after two
        // ticks.
        tick(5);
        assertEquals("00:03", text(R.id.timeAll));

        app.sendBroadcast(new Intent("RESUME"));
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
        tick(1);
        assertTrue(app.isRunning());
        // One tick after resuming takes 00:03 to 00:02.
        assertEquals("00:02", text(R.id.timeAll));

        app.sendBroadcast(new Intent("RESET"));
        ShadowLooper.idleMainLooper();
        assertFalse(app.isSessionOn());
        // Reset returns to the warm-up's full 5 seconds and ends the session without any service
        // intents being delivered.
        assertEquals("00:05", text(R.id.timeAll));
    }

    @Test
    public void quickTapsBeforeTheServiceStartsLeaveNoReceiverBehind() {
        open(simplePlan());
        // The looper is not idled between taps, so all three taps land before any start intent
        // reaches the service.
        for (int tap = 0; tap < 3; tap++) {
            root.findViewById(R.id.goButton).performClick();
        }
        deliverServiceIntents();
        // Three quick taps must still leave exactly one PAUSE receiver registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("PAUSE")).size());
        root.findViewById(R.id.resetButton).performLongClick();
        deliverServiceIntents();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("PAUSE")).size());
    }

    @Test
    public void stickyRestartInANewProcessStopsTheService() {
        // Clearing the static controller and sound manager stands for a new process in which the
        // app has not set them.
        ImpetusService.setController(null);
        ImpetusService.setSoundManager(null);
        ServiceController<ImpetusService> restarted = Robolectric.buildService(ImpetusService.class).create();
        // A null intent is what a sticky service gets when the system restarts it; with no
        // controller, the service must stop itself.
        restarted.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }

    @Test
    public void skipCutsThePhaseToTheCountdown() {
        prefs.edit().putBoolean("useskip", true).commit();
        open(simplePlan());
        assertEquals(View.VISIBLE, root.findViewById(R.id.skipButton).getVisibility());
        click(R.id.goButton);
        tick(7);
        // Seven ticks are the 5-second warm-up plus 2 into the 20-second work.
        assertEquals("00:18", text(R.id.timeAll));
        click(R.id.skipButton);
        // Skip cuts the phase to 3000 ms, matching the countdown_secs default of 3 checked in
        // SettingsHelpTest, so three more ticks reach the rest.
        assertEquals(3000, app.getCurrentPlan().getTimeLeft());
        tick(3);
        assertEquals("Rest", text(R.id.phaseName));
    }

    @Test
    public void manualTimerWaitsForGo() {
        Plan plan = simplePlan();
        ((BasicTimer) plan.getFlatChild(2)).setManual(true);
        open(plan);
        click(R.id.goButton);
        // Six ticks run past the 5-second warm-up, where the session stops at the manual timer.
        tick(6);
        assertTrue(app.isSessionOn());
        assertFalse(app.isRunning());
        CustomToggleButton go = (CustomToggleButton) root.findViewById(R.id.goButton);
        assertFalse(go.isChecked());
        // The go toggle is unchecked but animated, prompting the user to press it.
        assertNotNull(go.getAnimation());
        assertTrue(shows(R.string.str_manual_hint));
        tick(3);
        // Three more ticks leave the waiting timer at 00:20, so its clock does not run before go.
        assertEquals("00:20", text(R.id.timeAll));

        click(R.id.goButton);
        tick(2);
        assertTrue(app.isRunning());
        // Once go is pressed, two ticks bring 00:20 to 00:18.
        assertEquals("00:18", text(R.id.timeAll));
    }

    @Test
    public void overtimeCountsAfterTheEnd() {
        prefs.edit().putBoolean("overtimecount", true).commit();
        open(simplePlan());
        click(R.id.goButton);
        // Three ticks past the 90-second plan, with overtimecount on.
        tick(90 + 3);
        assertEquals("Finished!", text(R.id.phaseName));
        assertTrue(app.isSessionOn());
        // The session stays on after the finish and the clock keeps counting, showing 00:02 here.
        assertEquals("00:02", text(R.id.timeAll));
    }

    @Test
    public void shortResetOnlyHintsDuringASession() {
        open(simplePlan());
        click(R.id.goButton);
        tick(3);
        // A short tap on reset during a session only shows the safety hint.
        click(R.id.resetButton);
        assertTrue(app.isSessionOn());
        assertTrue(shows(R.string.str_reset_safety));

        // A long press is what actually resets.
        root.findViewById(R.id.resetButton).performLongClick();
        assertFalse(app.isSessionOn());
        assertEquals("00:05", text(R.id.timeAll));
        deliverServiceIntents();
        // Delivering the queued intents after the reset consumes the stop request and clears the
        // service field.
        assertNull(service);
    }

    @Test
    public void planWithoutTimeDoesNotStart() {
        Plan plan = new Plan();
        // A simple plan initialised with no timers of its own has no time to run.
        plan.setSimple(true);
        plan.setDescription("Empty");
        plan.init(defaults);
        open(plan);
        click(R.id.goButton);
        assertNull(service);
        assertFalse(app.isSessionOn());
        // The go toggle is reset to unchecked rather than left showing as started.
        assertFalse(((CustomToggleButton) root.findViewById(R.id.goButton)).isChecked());
        assertTrue(shows(R.string.str_no_time));
    }

    @Test
    public void intervalLogListsPhasesAndSendsCsv() {
        prefs.edit().putBoolean("writelog", true).commit();
        DefaultValues runWalk = new DefaultValues("Run", "Walk", "W", "C");
        Plan plan = new Plan();
        plan.setDescription("Short");
        // From the CSV below, these timers are named Run and Walk and last 3 and 2 seconds.
        plan.addChild(new BasicTimer(3000, true, runWalk));
        plan.addChild(new BasicTimer(2000, false, runWalk));
        open(plan);
        click(R.id.goButton);
        // Five ticks cover the 3 + 2 seconds, and the log dialog is started when the session ends.
        tick(5);
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntervalLogDialog.class.getName(), log.getComponent().getClassName());

        IntervalLogDialog dialog = Robolectric.buildActivity(IntervalLogDialog.class, log).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rowsList = (ViewGroup) ((ViewGroup) rows).getChildAt(0);
        // The dialog's list holds three children; the first is the Run row and the third is
        // clicked below to send the log.
        assertEquals(3, rowsList.getChildCount());
        ((EditText) ((ViewGroup) rowsList.getChildAt(0)).getChildAt(1)).setText("12");
        rowsList.getChildAt(2).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // One line per phase: its quoted name, its length as mm:ss (3000 ms gives 00:03) and the
        // value entered.
        assertEquals("\"Run\",\"00:03\",\"12\"\n\"Walk\",\"00:02\",\"0\"\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void fling(View view, float fromX, float fromY, float toX, float toY) {
        // All four events share one down time and span 50 ms, with a midpoint move, so the gesture
        // reads as one quick drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void lockHidesMenuAndTabsUntilSwiped() {
        prefs.edit().putBoolean("uselock", true).commit();
        open(simplePlan());
        click(R.id.goButton);
        ViewFlipper lock = (ViewFlipper) root.findViewById(R.id.lockFlipper);
        // While locked, the flipper shows child 1 over the usual controls.
        assertEquals(1, lock.getDisplayedChild());
        assertTrue(app.isUiLocked());
        assertEquals(0, shownMenuItems());
        // A tab switch while locked must not open the edit fragment.
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("edit"));

        // A leftward swipe of 230 px along a fixed y unlocks.
        fling(lock, 250, 20, 20, 20);
        assertEquals(0, lock.getDisplayedChild());
        assertFalse(app.isUiLocked());
        // With the lock gone, the action bar shows its 14 items again.
        assertEquals(14, shownMenuItems());
    }

    /** The items of the menu that the action bar shows. */
    private int shownMenuItems() {
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) root.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Idling first lets an invalidated menu be rebuilt before it is counted.
        return bar.getMenu().size();
    }

    @Test
    @Config(qualifiers = "land")
    public void xlPanelShowsTheSamePhase() {
        prefs.edit().putString("landscape_mode", "xl").commit();
        open(simplePlan());
        ViewFlipper flipper = (ViewFlipper) root.findViewById(R.id.flipper);
        // In landscape with the xl mode, the flipper shows the xl panel as child 1.
        assertEquals(1, flipper.getDisplayedChild());
        click(R.id.xlGoButton);
        tick(6);
        assertEquals("Work", text(R.id.phaseName));
        // The xl name joins phase and round with padding that is collapsed here before comparing.
        assertEquals("Work 1/3", text(R.id.xlPhaseName).replaceAll(" +", " ").trim());
        AccentTimeView2 xlTime = (AccentTimeView2) root.findViewById(R.id.xlPhaseTime);
        // The timeAll view inside the xl time view is read, distinct from the portrait one that
        // text() finds first.
        assertEquals("00:19", ((TextView) xlTime.findViewById(R.id.timeAll)).getText().toString());
        // The portrait go toggle is checked too, so a start from the xl panel keeps both panels in
        // step.
        assertTrue(((CustomToggleButton) root.findViewById(R.id.goButton)).isChecked());
    }

    @Test
    public void subDisplayChoiceIsKept() {
        open(simplePlan());
        Spinner sub1 = (Spinner) root.findViewById(R.id.sub1);
        sub1.setSelection(2);
        ShadowLooper.idleMainLooper();
        // Calling the timer fragment's onPause directly saves the choice without closing the
        // screen.
        activity.getSupportFragmentManager().findFragmentByTag("timer").onPause();
        assertEquals(2, prefs.getInt("sub1", 0));
        open(simplePlan());
        // The reopened screen reads position 2 back from prefs.
        assertEquals(2, ((Spinner) root.findViewById(R.id.sub1)).getSelectedItemPosition());
    }

    @Test
    public void countdownBeepsAndSpeechReachTheSoundServices() throws Exception {
        prefs.edit().putString("countdown_secs", "5").putBoolean("speech", true).commit();
        open(simplePlan());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports a successful init by hand, so the app treats speech as ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(R.id.goButton);
        // The sound pool is read from a private field so its played resources can be checked.
        SoundPool pool = ReflectionHelpers.getField(app.getSoundManager(), "soundPool");
        tick(1);
        // One tick leaves the 5-second warm-up at 4 seconds, inside the 5-second countdown, so a
        // low beep plays.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep_low));
        shadowOf(pool).clearPlayed();
        tick(4);
        // Four more ticks start the work, which plays the high beep and speaks its name.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep_high));
        assertTrue(shadowOf(tts).getLastSpokenText().contains("Work"));
        shadowOf(pool).clearPlayed();
        tick(10);
        // After ten ticks the work has 10 of its 20 seconds left, outside the countdown, so no low
        // beep plays.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep_low));
        tick(6);
        // Six more ticks leave 4 seconds, inside the countdown again.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep_low));
    }

    @Test
    public void shakeStartsTheSession() {
        prefs.edit().putBoolean("shakego", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before open, so the screen finds it when it registers for
        // shakes.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(simplePlan());
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{30f, 0f, 9.81f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
        assertTrue(app.isSessionOn());
        assertTrue(app.isRunning());
    }
}
