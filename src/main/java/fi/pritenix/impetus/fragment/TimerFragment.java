/*
 * Runs the screen of an interval timer whose state lives in the application object (`controller`):
 * it shows the phase time, name and round, two progress bars and two spinner sub displays, and it
 * forwards go, reset and skip presses to the controller. Local broadcasts of
 * `ServiceIntent.INTERVAL_EVENT` reach `eventReceiver`, which turns tick events into messages for
 * `refreshHandler`. That handler then redraws through `setTimeData`, `setTimeText` and
 * `setPhaseData`, mirrored onto an alternate large layout through `XlControls`. Preferences are
 * read in `onResume`, where the event receiver and shake listener are registered, and `onPause`
 * removes them. A clock receiver lives from `onStart` to `onStop`, and a second flipper
 * swipe-locks the UI.
 */
package fi.pritenix.impetus.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.ServiceIntent;
import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.activity.XlControls;
import fi.pritenix.impetus.activity.options.TimerFragmentOptionsMenuHandler;
import fi.pritenix.impetus.anim.ImpetusAnims;
import fi.pritenix.impetus.common.AccentTimeView2;
import fi.pritenix.impetus.common.CustomToggleButton;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.common.RequestCodes;
import fi.pritenix.impetus.common.ShakeEventListener;
import fi.pritenix.impetus.dialog.IntervalLogDialog;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerFragment extends Fragment {

    View v;
    /**
     * Null until a fling on the main flipper sets it, after which it overrides the landscape
     * preference in `onResume`; being static, it outlives this fragment instance.
     */
    private static Boolean xl = null;

    /**
     * May be absent from the inflated layout, so the large-page selection and swipe handling are
     * skipped when it is null.
     */
    @Nullable
    @BindView(R.id.flipper)
    ViewFlipper flipper;

    /**
     * Child 0 is the unlocked page and child 1 the locked page; `controller.setUiLocked` is always
     * fed `getDisplayedChild() == 1`.
     */
    @BindView(R.id.lockFlipper)
    ViewFlipper lockFlipper;

    @BindView(R.id.resetButton)
    View resetButton;

    @BindView(R.id.skipButton)
    View skipButton;

    @BindView(R.id.goButton)
    CustomToggleButton goButton;

    @BindView(R.id.phaseTextLayout)
    View phaseTextLayout;

    @BindView(R.id.phaseLayout)
    View phaseLayout;

    @BindView(R.id.phaseTime)
    AccentTimeView2 phaseTimeView;

    @BindView(R.id.phaseRound)
    TextView phaseRoundView;

    @BindView(R.id.phaseName)
    TextView phaseNameView;

    @BindView(R.id.phaseProgress)
    ProgressBar phaseProgressBar;

    @BindView(R.id.totalProgress)
    ProgressBar totalProgressBar;

    @BindView(R.id.lockLeft)
    View lockLeft;

    @BindView(R.id.lockRight)
    View lockRight;

    @BindView(R.id.sub1)
    Spinner sub1;

    @BindView(R.id.sub2)
    Spinner sub2;

    /**
     * Set up in `onCreate` to repeat forever in reverse, and played on both lock handles only
     * while the lock page is shown.
     */
    private Animation shake;

    MainActivity mainActivity;
    ImpetusApplication controller;

    private Handler handler;
    private BroadcastReceiver timeReceiver;

    /**
     * Taken from a string preference and used as a modulus on the phase time left; 0 turns peeking
     * off.
     */
    private int peekNext = 0;
    private boolean blinkScreen = false;
    private boolean colorAll = false;
    private boolean keepScreen;
    private boolean useLock;
    private boolean shakeGo;
    private boolean shakeSkip;
    private ShakeEventListener shakeListener;
    private SensorManager sensorManager;
    private SubDisplayChanger subDisplayChanger1;
    private SubDisplayChanger subDisplayChanger2;
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private NumberFormat timeFormat;
    private XlControls xlControls;

    private TimerFragmentOptionsMenuHandler optionsMenuHandler;

    /**
     * True after the service stops while waiting for input; it keeps the go button unchecked and
     * blinking, and being static it survives a new fragment instance.
     */
    private static boolean autoPaused = false;
    /**
     * An overtime value of 0 means "no overtime": `setTimeText` shows overtime only for values
     * above 0.
     */
    private static final int TICK_NORMAL = 0;
    /**
     * A shake while running is ignored until `getTimeElapsed()` of the current plan exceeds this
     * value.
     */
    private static final int SKIP_MARGIN = 4;

    /**
     * `msg.what` carries the overtime value. After redrawing, the name and time flash only on a
     * phase change or once no time is left, with blinking enabled; otherwise any flash is cleared,
     * so a flash lasts until the next message.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Plan plan = controller.getCurrentPlan();
            int overtime = msg.what;
            setTimeData(overtime);
            if (blinkScreen && (plan.isPhaseChange() || !plan.hasTimeLeft())) {
                phaseNameView.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.flash_anim));
                phaseTimeView.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.flash_anim));
                xlControls.blink();
            } else {
                unanimate();
            }
        }
    };

    /**
     * Shown in place of the phase name once the plan has no time left; it falls back to
     * `str_finished` when the preference is unset.
     */
    String finishedText;

    /**
     * Each intent is tested for boolean flags in a fixed order and only the first true one is
     * handled. STARTED locks the UI (`flipLock(1)`), while STOPPED and RESET unlock it.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(ServiceIntent.TICK, false)) {
                notice(intent.getBooleanExtra(ServiceIntent.FINISHED, false));
            } else if (intent.getBooleanExtra(ServiceIntent.TICK_OVERTIME, false)) {
                // A missing overtime extra falls back to `TICK_NORMAL`, so the normal time left is
                // drawn.
                noticeOvertime(intent.getIntExtra(ServiceIntent.OVERTIME_VALUE, TICK_NORMAL));
            } else if (intent.getBooleanExtra(ServiceIntent.STARTED, false)) {
                flipLock(1);
                threadStarted();
            } else if (intent.getBooleanExtra(ServiceIntent.STOPPED, false)) {
                flipLock(0);
                threadStopped(intent.getBooleanExtra(ServiceIntent.WAIT_INPUT, false));
            } else if (intent.getBooleanExtra(ServiceIntent.RESET, false)) {
                flipLock(0);
                planReset();
            } else if (intent.getBooleanExtra(ServiceIntent.MANUAL_PAUSED, false)) {
                manualPaused();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Assumes the host activity is `MainActivity` and the application context is
        // `ImpetusApplication`; the casts fail otherwise.
        mainActivity = (MainActivity) getActivity();
        controller = (ImpetusApplication) mainActivity.getApplicationContext();
        xlControls = new XlControls(this, controller);
        timeFormat = NumberFormat.getNumberInstance();
        // Pads single digits, so 5 formats as "05".
        timeFormat.setMinimumIntegerDigits(2);
        setHasOptionsMenu(true);
        // Ensures a current plan exists before any drawing code calls `getCurrentPlan()`.
        controller.loadDefaultPlanIfNone(mainActivity);
        handler = new Handler();
        // Created before the views exist; their spinners are attached later in `initUiComponents`.
        subDisplayChanger1 = new SubDisplayChanger();
        subDisplayChanger2 = new SubDisplayChanger();
        shake = AnimationUtils.loadAnimation(mainActivity, R.anim.shakeanim);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        // Fills the clock entries now, because `ACTION_TIME_TICK` only arrives at the next minute
        // boundary.
        subDisplayChanger1.setCurrentTime();
        subDisplayChanger2.setCurrentTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.main, container, false);
        // Binding must come before the init calls below, which all use the bound fields.
        ButterKnife.bind(this, v);
        initUiComponents();
        initFlipper();
        initResetListener();
        optionsMenuHandler = new TimerFragmentOptionsMenuHandler(mainActivity, this, controller);
        return v;
    }

    private void initResetListener() {
        // The long click passes `longClick = true`, which resets even while a session is on; plain
        // clicks go through `TimerOnClickListener` and may only show the safety hint.
        resetButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onResetClick(v, true);
                return true;
            }
        });
    }

    /**
     * The listener and `sensorManager` are only created when a shake option is on, and
     * `onResume`/`onPause` touch them only under the same condition. A shake starts a stopped
     * timer, skips a running one, and never pauses.
     */
    private void initShakeListener() {
        if (shakeGo || shakeSkip) {
            shakeListener = new ShakeEventListener();
            sensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);
            shakeListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    if (shakeGo && !controller.isRunning()) {
                        goButton.performClick();
                    } else if (shakeSkip && controller.isRunning() && controller.getCurrentPlan().getTimeElapsed() > SKIP_MARGIN) {
                        skipButton.performClick();
                    }
                }
            });
        }
    }

    private void initFlipper() {
        if (flipper != null) {
            // Horizontal swipes on the main flipper switch between the normal page (0) and the
            // large page (1).
            final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
            flipper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        // Swipes on the lock flipper toggle the lock by hand, without checking the `useLock`
        // preference.
        final GestureDetector gestureDetector = new GestureDetector(new LockGestureDetector());
        lockFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initUiComponents() {
        TimerOnClickListener onClickListener = new TimerOnClickListener();
        // One listener serves both the normal and the large buttons; `onButtonClick` routes them
        // by view id.
        xlControls.init(v, onClickListener);
        subDisplayChanger1.setView(sub1);
        subDisplayChanger2.setView(sub2);
        goButton.setOnClickListener(onClickListener);
        resetButton.setOnClickListener(onClickListener);
        skipButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the button with the controller, since no broadcasts were received while the
        // fragment was paused.
        setGoChecked(controller.isRunning());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext());
        ImpetusUtils.skipRest = prefs.getBoolean(ImpetusPrefs.SKIPREST, true);
        if(flipper != null) {
            boolean xlPref = prefs.getString(ImpetusPrefs.LANDSCAPE_MODE, ImpetusPrefs.LANDSCAPE_MODE_NORMAL).equals(ImpetusPrefs.LANDSCAPE_MODE_XL);
            // An earlier swipe wins over the preference. For example, `xl` null with the XL
            // preference gives page 1, while `xl` false gives page 0 whatever the preference says.
            flipper.setDisplayedChild(((xl != null && xl) || (xl == null && xlPref)) ? 1 : 0);
            xlControls.setGoButtonChecked(goButton.isChecked());
        }
        // A stored value that is not an integer string makes `Integer.valueOf` throw
        // `NumberFormatException`.
        peekNext = Integer.valueOf(prefs.getString(ImpetusPrefs.PEEK_NEXT, "0"));
        blinkScreen = prefs.getBoolean(ImpetusPrefs.BLINKSCREEN, false);
        colorAll = prefs.getBoolean(ImpetusPrefs.COLORALL, false);
        keepScreen = prefs.getBoolean(ImpetusPrefs.KEEPSCREEN, false);
        // With the preference off, the keep-screen flag is cleared only when no session is on, so
        // a flag set by `threadStarted` survives a resume mid-session.
        if (keepScreen) {
            mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!controller.isSessionOn()) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        controller.simplifyPlan(controller.getCurrentPlan());
        // `TICK_NORMAL` makes the first draw show the plan's own time left, not overtime.
        setTimeData(TICK_NORMAL);
        setGoButtonState();
        useLock = prefs.getBoolean(ImpetusPrefs.USELOCK, false);
        shakeGo = prefs.getBoolean(ImpetusPrefs.SHAKEGO, false);
        shakeSkip = prefs.getBoolean(ImpetusPrefs.SHAKESKIP, false);
        finishedText = prefs.getString(ImpetusPrefs.FINISHEDTEXT, controller.getResources().getString(R.string.str_finished));
        boolean useSkip = prefs.getBoolean(ImpetusPrefs.USE_SKIP, false);
        skipButton.setVisibility(useSkip ? View.VISIBLE : View.GONE);
        xlControls.setSkipButtonVisibility(useSkip ? View.VISIBLE : View.GONE);
        // The defaults, like every stored selection, are positions in the `SubDisplayChanger`
        // list.
        subDisplayChanger1.setSelectedDisplay(prefs.getInt(ImpetusPrefs.SUB1, ImpetusPrefs.SUB_TOTAL_REMAINING));
        subDisplayChanger2.setSelectedDisplay(prefs.getInt(ImpetusPrefs.SUB2, ImpetusPrefs.SUB_TOTAL_ELAPSED));
        // While running, the screen is kept on and the UI locked; `flipLock` does nothing unless
        // `useLock` is on. When stopped, a non-null `validate()` result is used as a string
        // resource for the alert, and the user is sent to tab 1.
        if (controller.isRunning()) {
            mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            flipLock(1);
        } else {
            Integer validation = controller.getCurrentPlan().validate();
            if (validation != null) {
                Crouton.makeText(mainActivity, validation, Style.ALERT).show();
                mainActivity.switchToTab(1);
            }
        }
        // Must run after the shake preferences above are read, because it decides from them
        // whether to build the listener.
        initShakeListener();
        if (shakeGo || shakeSkip) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
        // Broadcast events are only received between here and `onPause`; `onResume` redraws from
        // the controller to cover the gap.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(eventReceiver, new IntentFilter(ServiceIntent.INTERVAL_EVENT));
        // The runnable reposts itself every 1000 ms until `onPause` removes it.
        handler.post(updateUiRunnable);
    }

    @Override
    public void onPause() {
        // Checks the same flags that `onResume` used to register, so the unregistration matches.
        if (shakeGo || shakeSkip) {
            sensorManager.unregisterListener(shakeListener);
        }
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(eventReceiver);
        handler.removeCallbacks(updateUiRunnable);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Saves the spinner choices, which `onResume` reads back through `setSelectedDisplay`.
        editor.putInt(ImpetusPrefs.SUB1, subDisplayChanger1.getSelectedDisplay());
        editor.putInt(ImpetusPrefs.SUB2, subDisplayChanger2.getSelectedDisplay());
        editor.apply();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // `ACTION_TIME_TICK` is broadcast each minute; registered from `onStart` to `onStop`, it
        // keeps the clock entries current while the fragment is visible, even when paused.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    subDisplayChanger1.setCurrentTime();
                    subDisplayChanger2.setCurrentTime();
                }
            }
        };
        getActivity().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timeReceiver != null) {
            getActivity().unregisterReceiver(timeReceiver);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shortcut items appear only for a persisted plan, and upgrade items only outside the full
        // version.
        menu.setGroupVisible(R.id.shortcut_group, controller.getCurrentPlan().isPersisted());
        menu.setGroupVisible(R.id.upgrade_group, !controller.isFullVersion());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null result means the handler did not consume the item, so the framework default
        // decides.
        Boolean status = optionsMenuHandler.onOptionsItemSelected(item);
        if (status != null) {
            return status;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps each normal button and its large counterpart to the same action.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.goButton:
            case R.id.xlGoButton: {
                onGoClick(v);
                break;
            }
            case R.id.resetButton:
            case R.id.xlResetButton: {
                onResetClick(v, false);
                break;
            }
            case R.id.skipButton:
            case R.id.xlSkipButton: {
                onSkipClick(v);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen template leads to tab 1 on the next resume; a successful save shows a
        // confirmation.
        if (requestCode == RequestCodes.TEMPLATE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mainActivity.switchToTabOnResume(1);
            }
        } else if (requestCode == RequestCodes.SAVE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Crouton.makeText(getActivity(), R.string.str_plan_saved, Style.CONFIRM).show();
            }
        }
    }

    /**
     * `v` may be either go button, so it must be a `CustomToggleButton`. Its checked state decides
     * the action: checked runs the timer, unchecked pauses it. Both buttons are then forced into
     * the same state.
     */
    public void onGoClick(View v) {
        controller.beepButton();
        CustomToggleButton tb = (CustomToggleButton) v;
        if (tb.isChecked()) {
            goButton.setAnimation(null);
            goButton.setChecked(true);
            xlControls.toggleGo(true);
            controller.runTimer(mainActivity);
            phaseNameView.requestFocus();
            phaseNameView.setSelected(true);
        } else {
            goButton.setChecked(false);
            xlControls.toggleGo(false);
            controller.pauseTimer(false);
        }
    }

    public void onResetClick(View v, boolean longClick) {
        // A plain click during a session only shows a safety hint. A long click, or a click with
        // no session, resets the timer and redraws at once.
        if (longClick || !controller.isSessionOn()) {
            controller.beepButton();
            goButton.setAnimation(null);
            xlControls.reset();
            controller.resetTimer();
            setTimeData(TICK_NORMAL);
        } else {
            Crouton.makeText(mainActivity, R.string.str_reset_safety, Style.INFO).show();
        }
    }

    private void onSkipClick(View v) {
        controller.beepButton();
        controller.skipTimer();
    }

    /**
     * Does nothing when there is no plan or the views are not yet bound.
     */
    void setTimeData(int overtime) {
        Plan plan = controller.getCurrentPlan();
        if (plan != null && phaseTimeView != null) {
            setTimeText(overtime);
            setPhaseData();
            totalProgressBar.setProgress(plan.getTotalProgress());
            phaseProgressBar.setProgress(plan.getPhaseProgress());
            xlControls.setPhaseProgress(plan);
        }
    }

    /**
     * A positive overtime replaces the time left on both time views. The sub-display totals are
     * refreshed either way, both called with `true`.
     */
    private void setTimeText(int overtime) {
        Plan plan = controller.getCurrentPlan();
        if (overtime > 0) {
            phaseTimeView.setTime(overtime);
            xlControls.setTime(overtime);
        } else {
            phaseTimeView.setTime(plan.getTimeLeft());
            xlControls.setTimeText(plan);
        }
        subDisplayChanger1.setTotalRemaining(plan.getTotalTimeLeft(true));
        subDisplayChanger1.setTotalElapsed(plan.getTotalTimeElapsed(true));
        subDisplayChanger2.setTotalRemaining(plan.getTotalTimeLeft(true));
        subDisplayChanger2.setTotalElapsed(plan.getTotalTimeElapsed(true));
    }

    /**
     * Guarded by `isAdded()`, because handler messages can arrive after the fragment is detached.
     */
    private void setPhaseData() {
        if (isAdded()) {
            Plan plan = controller.getCurrentPlan();
            if (plan.hasTimeLeft()) {
                int timeLeft = plan.getTimeLeft();
                PhaseData phaseData = null;
                PhaseData nextData = plan.getNextPhaseData(false);
                subDisplayChanger1.setNext(nextData);
                subDisplayChanger2.setNext(nextData);
                // Peeks at the next phase when time left is above 4000 and divisible by
                // `peekNext`. For example, with `peekNext` 10 and time left 4020, the next phase
                // is shown marked by `setNext(true)`; at 4000, or with no next phase, the current
                // phase is shown.
                if (peekNext > 0 && timeLeft > 4000 && timeLeft % peekNext == 0) {
                    phaseData = nextData;
                    if (phaseData != null) {
                        phaseData = phaseData.setNext(true);
                    }
                }
                if (phaseData == null) {
                    phaseData = plan.getPhaseData();
                }
                setPhaseNameIfChanged(phaseData);
                phaseRoundView.setText(phaseData.makeRoundsForDisplay());
                xlControls.setPhaseData(phaseData.makeFullDataForDisplay());
            } else {
                phaseNameView.setText(finishedText);
                xlControls.setPhaseData(finishedText);
            }
            // The work/rest colour goes on the whole text layout when it exists, otherwise on the
            // name alone; only the time view also takes `colorAll`.
            if (phaseTextLayout != null) {
                phaseTextLayout.setBackgroundDrawable(ImpetusUtils.getDrawable(controller, plan.isPhaseWork(), plan.hasTimeLeft())); // NOSONAR
            } else {
                phaseNameView.setBackgroundDrawable(ImpetusUtils.getDrawable(controller, plan.isPhaseWork(), plan.hasTimeLeft())); // NOSONAR
            }
            xlControls.setPhaseNameBackground(plan);
            phaseTimeView.setBackgroundDrawable(ImpetusUtils.getDrawable(controller, plan.isPhaseWork(), plan.hasTimeLeft(), colorAll)); // NOSONAR
            xlControls.setPhaseTimeBackground(plan, colorAll);
        }
    }

    private void setPhaseNameIfChanged(PhaseData phaseData) {
        // Calls `setText` only when the displayed text differs, but re-selects the view on every
        // call.
        String str = phaseData.makePhaseNameForDisplay();
        if (!str.equals(phaseNameView.getText())) {
            phaseNameView.setText(str);
        }
        phaseNameView.setSelected(true);
    }

    private void notice(boolean finished) {
        refreshHandler.sendEmptyMessage(TICK_NORMAL);
        // When the plan has finished and the log preference is on, the log dialog activity opens
        // after the redraw is queued.
        if (finished) {
            if (PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext()).getBoolean(ImpetusPrefs.WRITELOG, false)) {
                Intent logIntent = new Intent(mainActivity, IntervalLogDialog.class);
                startActivity(logIntent);
            }
        }
    }

    private void noticeOvertime(int overtime) {
        refreshHandler.sendEmptyMessage(overtime);
    }

    /**
     * Clears any auto-pause blink, keeps the screen on for the session, and stops leftover
     * flashes.
     */
    private void threadStarted() {
        autoPaused = false;
        setGoButtonState();
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unanimate();
    }

    /**
     * With `waitForInput` true, the go button is left unchecked and blinking until the user starts
     * the timer again.
     */
    private void threadStopped(boolean waitForInput) {
        if (!keepScreen) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        autoPaused = waitForInput;
        setGoButtonState();
        unanimate();
    }

    private void planReset() {
        autoPaused = false;
        setGoButtonState();
        if (!keepScreen) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        unanimate();
        setTimeData(TICK_NORMAL);
    }

    private void manualPaused() {
        Crouton.makeText(mainActivity, R.string.str_manual_hint, Style.INFO).show();
    }

    /**
     * Auto-pause overrides the controller state: the button is shown unchecked and blinking.
     * Otherwise it mirrors `isRunning()` without animation.
     */
    private void setGoButtonState() {
        if (autoPaused) {
            goButton.setChecked(false);
            goButton.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.alpha_anim));
        } else {
            goButton.setChecked(controller.isRunning());
            goButton.setAnimation(null);
        }
        xlControls.toggleAutoPaused(autoPaused);
    }

    private void unanimate() {
        phaseNameView.setAnimation(null);
        phaseTimeView.setAnimation(null);
        xlControls.unanimate();
    }

    private void setGoChecked(boolean checked) {
        goButton.setChecked(checked);
    }

    private final Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Acts only when locking is enabled and the page actually changes. For example, with child 0
     * shown, `flipLock(1)` shows the lock, marks the UI locked, refreshes the menu and starts the
     * shaking; a repeated `flipLock(1)` does nothing, so the animation is not restarted.
     */
    private void flipLock(int lockPos) {
        if (useLock && lockFlipper.getDisplayedChild() != lockPos) {
            lockFlipper.setDisplayedChild(lockPos);
            controller.setUiLocked(lockFlipper.getDisplayedChild() == 1);
            mainActivity.invalidateOptionsMenu();
            xlControls.flipLock(lockPos);
            if (lockPos == 1) {
                lockLeft.startAnimation(shake);
                lockRight.startAnimation(shake);
            } else {
                lockLeft.clearAnimation();
                lockRight.clearAnimation();
            }
        }
    }

    /**
     * Holds four entries in fixed order: total remaining, total elapsed, current time and next
     * phase. The setters index the list with `ImpetusPrefs.SUB_*` constants, so those constants
     * must equal these positions. A "data" value is an `Integer` time for the totals and a
     * `String` for the others.
     */
    private class SubDisplayChanger {
        private SubDisplayAdapter adapter;
        private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        private Spinner spinner;

        @SuppressWarnings("unchecked")
        public SubDisplayChanger() {
            addSubDisplay(R.string.str_total_remaining);
            addSubDisplay(R.string.str_total_elapsed);
            addSubDisplay(R.string.str_current_time);
            addSubDisplay(R.string.str_next);
            adapter = new SubDisplayAdapter(mainActivity, data, android.R.layout.simple_list_item_1,
                    new String[]{"title"}, new int[]{android.R.id.text1});
        }

        /**
         * Every entry starts with the `Integer` 0 until a setter replaces it.
         */
        private void addSubDisplay(int titleResource) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(titleResource));
            map.put("data", 0);
            data.add(map);
        }

        public void setTotalRemaining(int total) {
            data.get(ImpetusPrefs.SUB_TOTAL_REMAINING).put("data", total);
            adapter.notifyDataSetChanged();
        }

        public void setTotalElapsed(int total) {
            data.get(ImpetusPrefs.SUB_TOTAL_ELAPSED).put("data", total);
            adapter.notifyDataSetChanged();
        }

        public void setNext(PhaseData next) {
            // With no next phase, an empty string is shown.
            data.get(ImpetusPrefs.SUB_NEXT).put("data", next != null ? next.makePhaseNameForDisplay() : "");
            adapter.notifyDataSetChanged();
        }

        /**
         * Formatted through the shared `HH:mm` pattern as 24-hour hours and minutes.
         */
        public void setCurrentTime() {
            Calendar cal = Calendar.getInstance();
            data.get(ImpetusPrefs.SUB_CURRENT_TIME).put("data", format.format(cal.getTime()));
            adapter.notifyDataSetChanged();
        }

        public void setView(Spinner spinner) {
            this.spinner = spinner;
            spinner.setAdapter(adapter);
        }

        /**
         * `setView` must have run first, because `spinner` stays null until then.
         */
        public void setSelectedDisplay(int selected) {
            spinner.setSelection(selected);
        }

        public int getSelectedDisplay() {
            return spinner.getSelectedItemPosition();
        }
    }

    /**
     * The closed spinner shows the title above the value. Positions 0 and 1 (the totals) use the
     * hours layout, and the others the plain one. An `Integer` value is drawn as a time and
     * anything else as plain text.
     */
    private class SubDisplayAdapter extends SimpleAdapter {

        private List<? extends Map<String, ?>> data;

        public SubDisplayAdapter(Context context, List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layout;
            if (position < 2) {
                layout = R.layout.sub_display_hours;
            } else {
                layout = R.layout.sub_display;
            }
            View v = LayoutInflater.from(mainActivity).inflate(layout, null);
            Map<String, ?> map = (Map<String, ?>) this.getItem(position);
            TextView mode = (TextView) v.findViewById(R.id.mode);
            mode.setText((String) map.get("title"));
            AccentTimeView2 dataView = (AccentTimeView2) v.findViewById(R.id.data);
            Map<String, ?> d = data.get(position);
            if (d.get("data") instanceof Integer) {
                dataView.setTime((Integer) d.get("data"));
            } else {
                dataView.setPlainText((String) d.get("data"));
            }
            return v;
        }

        /**
         * Drop-down rows come from the simple list item layout and show only the title.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, null, parent);
            v.setText((String) data.get(position).get("title"));
            return v;
        }
    }

    /**
     * Returning true from `onDown` lets the detector go on to report the fling. A fling counts
     * when vertical drift is at most 250 px, horizontal travel exceeds 120 px and horizontal speed
     * exceeds 200 px/s. For example, a move from x=400 to x=250 is a 150 px left swipe and shows
     * the next page.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                flipper.setInAnimation(ImpetusAnims.inFromRightAnimation());
                flipper.setOutAnimation(ImpetusAnims.outToLeftAnimation());
                flipper.showNext();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                flipper.setInAnimation(ImpetusAnims.inFromLeftAnimation());
                flipper.setOutAnimation(ImpetusAnims.outToRightAnimation());
                flipper.showPrevious();
            }
            // Recorded after every fling, even one that did not qualify, so `onResume` restores
            // the page last shown.
            xl = flipper.getDisplayedChild() == 1;
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Uses the same swipe thresholds as the main flipper. Each accepted swipe updates the
     * controller's lock state and refreshes the menu, but unlike `flipLock` it leaves the lock
     * animations and the large controls alone.
     */
    class LockGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                lockFlipper.setInAnimation(ImpetusAnims.inFromRightAnimation());
                lockFlipper.setOutAnimation(ImpetusAnims.outToLeftAnimation());
                lockFlipper.showNext();
                controller.setUiLocked(lockFlipper.getDisplayedChild() == 1);
                mainActivity.invalidateOptionsMenu();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                lockFlipper.setInAnimation(ImpetusAnims.inFromLeftAnimation());
                lockFlipper.setOutAnimation(ImpetusAnims.outToRightAnimation());
                lockFlipper.showPrevious();
                controller.setUiLocked(lockFlipper.getDisplayedChild() == 1);
                mainActivity.invalidateOptionsMenu();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Delegates every click to `onButtonClick`, which dispatches by view id.
     */
    private class TimerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    }
}
