/*
 * Base for Robolectric screen tests: open saves a plan, makes it current and launches
 * MainActivity, then click and tick advance the main looper and pass each queued service start to
 * an ImpetusService controller. Subclasses share the app, prefs, the screen controller, its root
 * view and the service controller. The service controller is built on the first start intent and
 * dropped when a stop request is seen, so tests can check service for null. Before each test,
 * AsyncTasks run inline. After each test, the screen is closed and croutons are cancelled. The
 * text helpers search a view tree for a TextView whose whole text matches.
 */
package fi.pritenix.impetus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.PlanRulesTest;
import fi.pritenix.impetus.element.container.Plan;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens MainActivity as the launcher does and drives ImpetusService as the system would.
 */
public abstract class ScreenTest {

    protected final ImpetusApplication app = (ImpetusApplication) RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    protected final DefaultValues defaults = new DefaultValues("Work", "Rest", "Warm-up", "Cool-down");
    protected ActivityController<MainActivity> screen;
    protected MainActivity activity;
    protected View root;
    protected ServiceController<ImpetusService> service;
    /**
     * Counts up across every intent delivered in a test, so each startCommand gets a new id as the
     * system would give; it is not reset when the service is destroyed.
     */
    private int startId;

    @Before
    public void runBackgroundTasksInline() {
        // AsyncTask work started by the screen runs on the calling thread, so it has finished
        // before the test idles the looper and asserts.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // A static flag, so it stays set for later tests in the same process as well.
        ImpetusUtils.skipRest = true;
    }

    /** Receivers and croutons outlive a test unless its screen closes. */
    @After
    public void closeScreen() {
        if (screen != null) {
            // Takes the activity down in the order the system uses, so its pause and destroy code
            // unregisters what it registered.
            screen.pause().stop().destroy();
            screen = null;
        }
        // Croutons are queued outside the activity, so ones still pending would show in the next
        // test.
        Crouton.cancelAllCroutons();
    }

    /** Makes the plan current and opens the timer tab as the launcher does. */
    protected void open(Plan plan) {
        // The plan must be saved first, because loadPlanToCurrent finds it by the id read from it.
        app.savePlan(plan);
        app.loadPlanToCurrent(plan.getId(), false);
        // Lets one test call open twice, as the sub-display and help tests do, without leaving the
        // first screen's receivers running.
        closeScreen();
        // setup runs create, start, post-create, resume and makes the window visible, so views can
        // be found and clicked once this returns.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        root = activity.getWindow().getDecorView();
    }

    protected Plan simplePlan() {
        return PlanRulesTest.simplePlan(defaults);
    }

    protected void click(int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted, and the service intents it queued are delivered right
        // after.
        ShadowLooper.idleMainLooper();
        deliverServiceIntents();
    }

    /** Hands the started service intents to ImpetusService as the system would. */
    protected void deliverServiceIntents() {
        Intent intent;
        // Drops stop requests queued while no service exists, so they are not later taken as
        // stopping a newly built one.
        while (service == null && shadowOf(app).getNextStoppedService() != null) {
            continue;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // The first start intent builds the service and also becomes its launch intent.
                service = Robolectric.buildService(ImpetusService.class, intent).create();
            }
            // Every intent, including the one that built the service, reaches onStartCommand, each
            // with a fresh start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Only one stop request is used per call; destroying the service and clearing the field
        // makes the next start build a new one, and lets tests assert service == null.
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
    }

    protected void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each step moves the simulated clock one second and delivers intents before the next,
            // so a start or stop that happens mid-run is handled in that same second; tick(3)
            // makes three such steps.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            deliverServiceIntents();
        }
    }

    protected String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a view on the screen shows the text, as a Crouton does. */
    protected boolean shows(int stringId) {
        ShadowLooper.idleMainLooper();
        // Idling first lets a posted crouton attach its view before the tree is searched.
        return find(root, app.getString(stringId)) != null;
    }

    /** The position of the list row that shows the name. */
    protected static int row(ListView list, String name) {
        // Matches on the adapter item's toString; the first equal row wins, and a missing name
        // fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** True when the dialog on the screen shows the text. */
    protected boolean dialogShows(String text) {
        ShadowLooper.idleMainLooper();
        // Only the most recently shown dialog is searched.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first, parent before children. It returns the first TextView whose entire text equals
     * the string, so partial matches do not count. It returns null when none is found.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
