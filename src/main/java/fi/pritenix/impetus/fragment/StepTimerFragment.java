/*
 * Edits a StepTimer's description, work flag, manual flag, start time, step and increment
 * direction, using spinners, a checkbox and minute and second wheels. onResume loads the timer
 * into the widgets. Every finished wheel scroll or increment change then recomputes a preview in
 * lastTime, built from the current widget values. commit rejects a preview below zero or above
 * TimerElement.MAX_TIME; otherwise it writes every field back.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.TimeWheelAdapter;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StepTimerFragment extends AbstractPagerFragment {

    /**
     * Spinner positions for the incdec choice: 0 means incrementing and 1 means decrementing.
     */
    public static final int INC_TRUE = 0;
    public static final int INC_FALSE = 1;

    @BindView(R.id.lastTime)
    TextView lastTime;
    @BindView(R.id.desc)
    EditText desc;
    @BindView(R.id.manual)
    CheckBox manual;
    @BindView(R.id.work)
    Spinner work;
    @BindView(R.id.startMins)
    AbstractWheel startMins;
    @BindView(R.id.startSecs)
    AbstractWheel startSecs;
    @BindView(R.id.incdec)
    Spinner incdec;
    @BindView(R.id.stepMins)
    AbstractWheel stepMins;
    @BindView(R.id.stepSecs)
    AbstractWheel stepSecs;

    private StepTimer timer;
    /**
     * Calendars in ImpetusUtils.TIMEZONE, used only to split stored millisecond values into minute
     * and second fields for the wheels.
     */
    private Calendar calStart = new GregorianCalendar(ImpetusUtils.TIMEZONE), calStep = new GregorianCalendar(ImpetusUtils.TIMEZONE);

    private OnWheelScrollListener wheelListener = new OnWheelScrollListener() {

        // Taking focus away from the description while a wheel scrolls leaves the wheel as the
        // focused view.
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            desc.clearFocus();
            wheel.requestFocus();
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            desc.clearFocus();
            // The preview is recomputed only when scrolling ends, not at each step of the wheel.
            lastTime.setText(ImpetusUtils.makeTimeText(calculateTimeLimit(timer), false));
        }
    };

    private AdapterView.OnItemSelectedListener incdecListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Switching between increment and decrement flips the sign of the offset, so any
            // spinner change redoes the preview.
            lastTime.setText(ImpetusUtils.makeTimeText(calculateTimeLimit(timer), false));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            lastTime.setText(ImpetusUtils.makeTimeText(calculateTimeLimit(timer), false));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.steptimer_dialog, container, false);

        ButterKnife.bind(this, rootView);

        // All four wheels share one range, BasicTimer.TIME_MIN to BasicTimer.TIME_MAX. The wheel
        // index is used directly as the minute or second count.
        startMins.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, true));
        startMins.addScrollingListener(wheelListener);
        startMins.setVisibleItems(3);
        startSecs.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, true));
        startSecs.addScrollingListener(wheelListener);
        startSecs.setVisibleItems(3);

        incdec.setOnItemSelectedListener(incdecListener);

        stepMins.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, true));
        stepMins.addScrollingListener(wheelListener);
        stepMins.setVisibleItems(3);

        stepSecs.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, true));
        stepSecs.addScrollingListener(wheelListener);
        stepSecs.setVisibleItems(3);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is read on each resume. The listeners use it, so previews depend on this
        // having run.
        timer = (StepTimer) getElement();

        desc.setText(timer.getDescription());
        work.setSelection(timer.isWork() ? WORK_TRUE : WORK_FALSE);
        manual.setChecked(timer.isManual());

        // Only MINUTE and SECOND are read, so any whole hours in a stored value do not reach the
        // wheels.
        calStart.setTimeInMillis(timer.getStartTime());
        startMins.setCurrentItem(calStart.get(GregorianCalendar.MINUTE));
        startSecs.setCurrentItem(calStart.get(GregorianCalendar.SECOND));

        incdec.setSelection(timer.isIncrementing() ? INC_TRUE : INC_FALSE);

        calStep.setTimeInMillis(timer.getStep());
        stepMins.setCurrentItem(calStep.get(GregorianCalendar.MINUTE));
        stepSecs.setCurrentItem(calStep.get(GregorianCalendar.SECOND));

        // The first preview is shown once every widget holds the timer's values.
        lastTime.setText(ImpetusUtils.makeTimeText(calculateTimeLimit(timer), false));

    }

    /**
     * Save data
     *
     * @return true if all good
     */
    public boolean commit() {
        // Validation uses the widget values, not the timer's, and runs before any setter. A
        // rejected edit therefore leaves the timer as it was.
        int limit = calculateTimeLimit(timer);
        if ( limit < 0 ) {
            Crouton.makeText(getActivity(), R.string.str_steptimer_neg_time_error, Style.ALERT).show();
            return false;
        } else if ( limit > TimerElement.MAX_TIME ) {
            Crouton.makeText(getActivity(), R.string.str_steptimer_max_time_error, Style.ALERT).show();
            return false;
        }

        timer.setDescription(desc.getText().toString());
        timer.setManual(manual.isChecked());
        timer.setStartTime(getStartTime());
        // Work and increment flags come from comparing the spinner positions with WORK_TRUE and
        // INC_TRUE.
        timer.setWork(work.getSelectedItemPosition() == WORK_TRUE);
        timer.setIncrementing(incdec.getSelectedItemPosition() == INC_TRUE);
        timer.setStep(getStep());

        return true;
    }

    private int getStep() {
        // Example: 1 on stepMins and 30 on stepSecs gives MILLIS_IN_MIN + 30 * MILLIS_IN_SEC.
        return stepMins.getCurrentItem() * ImpetusUtils.MILLIS_IN_MIN + stepSecs.getCurrentItem() * ImpetusUtils.MILLIS_IN_SEC;
    }

    private int getStartTime() {
        return startMins.getCurrentItem() * ImpetusUtils.MILLIS_IN_MIN + startSecs.getCurrentItem() * ImpetusUtils.MILLIS_IN_SEC;
    }

    /**
     * Adds (maxRound - 1) steps to the start time when incrementing and subtracts them when
     * decrementing; only the round count comes from the timer, and the rest comes from the
     * widgets. Example: a 60 s start, a 10 s step and 5 rounds give 60 + 40 = 100 s when
     * incrementing and 60 - 40 = 20 s when decrementing. A 30 s start decrementing would give -10
     * s, and commit would refuse it.
     */
    private int calculateTimeLimit(StepTimer timer) {

        int offset = 0;
        if (incdec.getSelectedItemPosition() == INC_TRUE) {
            offset = (timer.getMaxRound() - 1) * getStep();
        } else {
            offset = 0 - ((timer.getMaxRound() - 1) * getStep());
        }

        return offset + getStartTime();
    }
}
