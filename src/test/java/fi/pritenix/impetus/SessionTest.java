package fi.pritenix.impetus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.common.CustomToggleButton;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.dialog.IntervalLogDialog;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.PlanRulesTest;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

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
public class SessionTest {

    private final ImpetusApplication app = (ImpetusApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity activity;
    private View root;
    private ServiceController<ImpetusService> service;
    private int startId;

    @Before
    public void runBackgroundTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        ImpetusUtils.skipRest = true;
    }

    @After
    public void clearCroutons() {
        Crouton.cancelAllCroutons();
    }

    /** Makes the plan current and opens the timer tab as the launcher does. */
    private void open(Plan plan) {
        app.savePlan(plan);
        app.loadPlanToCurrent(plan.getId(), false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    private static Plan simplePlan() {
        return PlanRulesTest.simplePlan(new DefaultValues("Work", "Rest", "Warm-up", "Cool-down"));
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
    }

    /** Hands the started service intents to ImpetusService as the system would. */
    private void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ImpetusService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            deliverServiceIntents();
        }
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a view on the screen shows the text, as a Crouton does. */
    private boolean shows(int stringId) {
        ShadowLooper.idleMainLooper();
        return contains(root, app.getString(stringId));
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1976);
    }

    @Test
    public void sessionRunsFromGoToFinished() {
        open(simplePlan());
        click(R.id.goButton);
        assertTrue(app.isSessionOn());
        tick(1);
        assertEquals("Warm-up", text(R.id.phaseName));
        assertEquals("00:04", text(R.id.timeAll));
        assertEquals("Pause", notification().actions[0].title.toString());
        tick(4 + 20 + 10 + 16);
        assertEquals("Work", text(R.id.phaseName));
        assertEquals("2/3", text(R.id.phaseRound));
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
        app.sendBroadcast(new Intent("PAUSE"));
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
        assertFalse(app.isRunning());
        assertEquals("Go", notification().actions[0].title.toString());
        tick(5);
        assertEquals("00:03", text(R.id.timeAll));

        app.sendBroadcast(new Intent("RESUME"));
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
        tick(1);
        assertTrue(app.isRunning());
        assertEquals("00:02", text(R.id.timeAll));

        app.sendBroadcast(new Intent("RESET"));
        ShadowLooper.idleMainLooper();
        assertFalse(app.isSessionOn());
        assertEquals("00:05", text(R.id.timeAll));
    }

    @Test
    public void skipCutsThePhaseToTheCountdown() {
        prefs.edit().putBoolean("useskip", true).commit();
        open(simplePlan());
        assertEquals(View.VISIBLE, root.findViewById(R.id.skipButton).getVisibility());
        click(R.id.goButton);
        tick(7);
        assertEquals("00:18", text(R.id.timeAll));
        click(R.id.skipButton);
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
        tick(6);
        assertTrue(app.isSessionOn());
        assertFalse(app.isRunning());
        CustomToggleButton go = (CustomToggleButton) root.findViewById(R.id.goButton);
        assertFalse(go.isChecked());
        assertNotNull(go.getAnimation());
        assertTrue(shows(R.string.str_manual_hint));
        tick(3);
        assertEquals("00:20", text(R.id.timeAll));

        click(R.id.goButton);
        tick(2);
        assertTrue(app.isRunning());
        assertEquals("00:18", text(R.id.timeAll));
    }

    @Test
    public void overtimeCountsAfterTheEnd() {
        prefs.edit().putBoolean("overtimecount", true).commit();
        open(simplePlan());
        click(R.id.goButton);
        tick(90 + 3);
        assertEquals("Finished!", text(R.id.phaseName));
        assertTrue(app.isSessionOn());
        assertEquals("00:02", text(R.id.timeAll));
    }

    @Test
    public void shortResetOnlyHintsDuringASession() {
        open(simplePlan());
        click(R.id.goButton);
        tick(3);
        click(R.id.resetButton);
        assertTrue(app.isSessionOn());
        assertTrue(shows(R.string.str_reset_safety));

        root.findViewById(R.id.resetButton).performLongClick();
        assertFalse(app.isSessionOn());
        assertEquals("00:05", text(R.id.timeAll));
        assertEquals(ImpetusService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void planWithoutTimeDoesNotStart() {
        Plan plan = new Plan();
        plan.setSimple(true);
        plan.setDescription("Empty");
        plan.init(new DefaultValues("Work", "Rest", "Warm-up", "Cool-down"));
        open(plan);
        click(R.id.goButton);
        assertNull(service);
        assertFalse(app.isSessionOn());
        assertFalse(((CustomToggleButton) root.findViewById(R.id.goButton)).isChecked());
        assertTrue(shows(R.string.str_no_time));
    }

    @Test
    public void intervalLogListsPhasesAndSendsCsv() {
        prefs.edit().putBoolean("writelog", true).commit();
        Plan plan = new Plan();
        plan.setDescription("Short");
        plan.addChild(new BasicTimer(3000, true, new DefaultValues("Run", "Walk", "W", "C")));
        plan.addChild(new BasicTimer(2000, false, new DefaultValues("Run", "Walk", "W", "C")));
        open(plan);
        click(R.id.goButton);
        tick(5);
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntervalLogDialog.class.getName(), log.getComponent().getClassName());

        IntervalLogDialog dialog = Robolectric.buildActivity(IntervalLogDialog.class, log).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rowsList = (ViewGroup) ((ViewGroup) rows).getChildAt(0);
        assertEquals(3, rowsList.getChildCount());
        ((EditText) ((ViewGroup) rowsList.getChildAt(0)).getChildAt(1)).setText("12");
        rowsList.getChildAt(2).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\"Run\",\"00:03\",\"12\"\n\"Walk\",\"00:02\",\"0\"\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
