/*
 * Edits one StepTimer in a two-page dialog. On resume it loads the timer into a name field, two
 * spinners, a checkbox and four minute/second wheels, and it writes them back only when
 * validateInput accepts the combined total. Callers pass in the timer, its list position, the
 * new-timer flag and the target container through static fields, which must be set before the
 * dialog resumes. Every wheel scroll and sign change recomputes the total through computeTotalTime
 * and shows it in timeText. Swipes and the next/previous buttons flip between the two pages.
 */
package fi.pritenix.impetus.dialog;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.anim.ImpetusAnims;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.StepTimer;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class StepTimerDialog extends AbstractEditDialog {

	/**
	 * validateInput writes into this same object, so the caller sees the edits without any copy
	 * being returned.
	 */
	public static StepTimer editedStepTimer;
	public static boolean isNewTimer;
	public static int editPosition;
	public static TimerContainer timerContainer;

	/**
	 * Used only to split a millisecond value into minute and second fields in
	 * ImpetusUtils.TIMEZONE; no field above the minute is read back into the wheels.
	 */
	private Calendar timeCalendar = new GregorianCalendar(ImpetusUtils.TIMEZONE);
	private Calendar pauseCalendar = new GregorianCalendar(ImpetusUtils.TIMEZONE);

	EditText nameEdit;
	TextView timeText;
	ViewFlipper flipper;

	private Spinner directionSpinner;
	private CheckBox checkBox;
	private WheelView intervalMinuteWheel;
	private WheelView intervalSecondWheel;
	private Spinner signSpinner;
	private WheelView pauseMinuteWheel;
	private WheelView pauseSecondWheel;

	private Button secondaryButton;
	private Button primaryButton;

	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

		// Clearing the name field's focus lets the scrolled wheel take it.
		@Override
		public final void a(WheelView wheel) {
			nameEdit.clearFocus();
			wheel.requestFocus();
		}

		@Override
		public final void a() {
			nameEdit.clearFocus();

			// Update the summary text with the accumulated time
			timeText.setText(ImpetusUtils.makeTimeText(
					computeTotalTime(editedStepTimer), false));
		}
	};

	/**
	 * Attached only to the sign spinner, because the sign flips the pause term in
	 * computeTotalTime; the direction spinner does not enter the total.
	 */
	private AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			timeText.setText(ImpetusUtils.makeTimeText(
					computeTotalTime(editedStepTimer), false));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			timeText.setText(ImpetusUtils.makeTimeText(
					computeTotalTime(editedStepTimer), false));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_step_timer);
		setTitle(R.string.edit_interval_timer_title);

		nameEdit = (EditText) findViewById(R.id.nameEdit);
		directionSpinner = (Spinner) findViewById(R.id.directionSpinner);
		checkBox = (CheckBox) findViewById(R.id.intervalCheckBox);

		intervalMinuteWheel = (WheelView) findViewById(R.id.intervalMinuteWheel);
		// Each wheel runs from 0 to 59, so a minute/second pair can express at most 59:59.
		intervalMinuteWheel.a(new NumericWheelAdapter(this, 0, 59, "%02d"));
		intervalMinuteWheel.a(wheelScrollListener);
		intervalMinuteWheel.a();

		intervalSecondWheel = (WheelView) findViewById(R.id.intervalSecondWheel);
		intervalSecondWheel.a(new NumericWheelAdapter(this, 0, 59, "%02d"));
		intervalSecondWheel.a(wheelScrollListener);
		intervalSecondWheel.a();

		signSpinner = (Spinner) findViewById(R.id.signSpinner);
		signSpinner.setOnItemSelectedListener(spinnerItemListener);

		pauseMinuteWheel = (WheelView) findViewById(R.id.pauseMinuteWheel);
		pauseMinuteWheel.a(new NumericWheelAdapter(this, 0, 59));
		pauseMinuteWheel.a(wheelScrollListener);
		pauseMinuteWheel.a();

		pauseSecondWheel = (WheelView) findViewById(R.id.pauseSecondWheel);
		pauseSecondWheel.a(new NumericWheelAdapter(this, 0, 59, "%02d"));
		pauseSecondWheel.a(wheelScrollListener);
		pauseSecondWheel.a();

		timeText = (TextView) findViewById(R.id.timeText);

		primaryButton = (Button) findViewById(R.id.saveButton);
		secondaryButton = (Button) findViewById(R.id.reloadButton);
		// INVISIBLE hides the reset button but keeps its space in the layout.
		View reset = findViewById(R.id.resetButton);
		if (reset != null) {
			reset.setVisibility(View.INVISIBLE);
		}

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Swipe handling is wired only when the layout has a flipper.
		if (flipper != null) {

			// Swipes on the flipper switch between its pages
			final GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector());
			flipper.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// MyGestureDetector.onDown returns true, so the detector returns true on a
					// down event; that keeps the rest of the gesture coming here, so a fling can
					// be recognised.
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		nameEdit.setText(editedStepTimer.getDescription());
		// Position 0 stands for a true flag and 1 for false; validateInput maps the positions back
		// by the same rule, and the sign spinner uses it too.
		directionSpinner
				.setSelection(editedStepTimer.u() ? 0 : 1);
		checkBox.setChecked(editedStepTimer.v());

		timeCalendar.setTimeInMillis(editedStepTimer.F());
		intervalMinuteWheel.a(timeCalendar.get(Calendar.MINUTE));
		intervalSecondWheel.a(timeCalendar.get(Calendar.SECOND));

		signSpinner.setSelection(editedStepTimer.E() ? 0 : 1);
		pauseCalendar.setTimeInMillis(editedStepTimer.H());
		pauseMinuteWheel.a(pauseCalendar.get(Calendar.MINUTE));
		pauseSecondWheel.a(pauseCalendar.get(Calendar.SECOND));

		// Update the summary text with the accumulated time
		timeText.setText(ImpetusUtils.makeTimeText(computeTotalTime(editedStepTimer), false));

		// Save and reload act on an existing timer, so both buttons are disabled while a new one
		// is being created.
		primaryButton.setEnabled(!isNewTimer);
		secondaryButton.setEnabled(!isNewTimer);
	}

	@Override
	protected final boolean validateInput() {

		int totalTime = computeTotalTime(StepTimerDialog.editedStepTimer);
		// Totals below zero or above 3599000 ms (59 × 60000 + 59 × 1000, that is 59:59) are
		// rejected with a toast, and the timer is left unchanged. With the sign spinner at
		// position 1, a short interval with a long pause can go negative.
		if (totalTime < 0) {
			Toast.makeText(this, R.string.timer_exception_interval_negative,
					Toast.LENGTH_LONG).show();
			return false;

		} else if (totalTime > 3599000) {
			Toast.makeText(this,
					R.string.timer_exception_interval_exceeds_limit,
					Toast.LENGTH_LONG).show();
			return false;

		} else {
			StepTimerDialog.editedStepTimer.setDescription(nameEdit.getText().toString());
			StepTimerDialog.editedStepTimer.c(checkBox.isChecked());
			StepTimerDialog.editedStepTimer.g(getIntervalMillis());
			StepTimerDialog.editedStepTimer
					.b(directionSpinner.getSelectedItemPosition() == 0);
			StepTimerDialog.editedStepTimer
					.d(signSpinner.getSelectedItemPosition() == 0);
			StepTimerDialog.editedStepTimer.h(getPauseMillis());

			// A new timer joins the container only after the input passes, so rejected input never
			// adds it.
			if (isNewTimer) {
				timerContainer.addChild(StepTimerDialog.editedStepTimer);
			}

			return true;
		}
	}

	private int getPauseMillis() {
		// Weights the minute wheel by 60000 and the second wheel by 1000; for example, 2 and 15
		// give 120000 + 15000 = 135000 ms.
		return pauseMinuteWheel.e() * 60000 + pauseSecondWheel.e() * 1000;
	}

	private int getIntervalMillis() {
		return intervalMinuteWheel.e() * 60000 + intervalSecondWheel.e() * 1000;
	}

	/**
	 * Interval and pause come from the wheels, not from the timer; the timer only supplies I().
	 * Example: an interval of 1:30 (90000), a pause of 0:10 (10000) and I() = 5 give 90000 + 4 ×
	 * 10000 = 130000 at sign position 0, and 90000 − 40000 = 50000 otherwise.
	 */
	final int computeTotalTime(StepTimer timer) {
		int pauseTime = signSpinner.getSelectedItemPosition() == 0
				? (timer.I() - 1) * getPauseMillis()
				: 0 - (timer.I() - 1) * getPauseMillis();
		return pauseTime + getIntervalMillis();
	}

	@Override
	public final int getPosition() {
		return editPosition;
	}

	/**
	 * The animations are set before every flip because forward and backward use different pairs;
	 * otherwise a flip would reuse the pair left by the last one.
	 */
	final void showNextPage() {
		// Set the animation
		flipper.setInAnimation(ImpetusAnims.a());
		flipper.setOutAnimation(ImpetusAnims.b());
		flipper.showNext();
	}

	final void showPreviousPage() {
		// Set the animation
		flipper.setInAnimation(ImpetusAnims.c());
		flipper.setOutAnimation(ImpetusAnims.d());
		flipper.showPrevious();
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
				float velocityY) {
			// Flings that drift more than 250 vertically are ignored. Page 0 moves forward on a
			// leftward fling longer than 120 and faster than 200; page 1 moves back on the same
			// fling going rightward.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (flipper.getDisplayedChild() == 0 &&
					e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				showNextPage();

				// left to right swipe
			} else if (flipper.getDisplayedChild() == 1 &&
					e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				showPreviousPage();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * Claims every down event so the detector goes on to see the fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Dispatches button clicks by view id; any other id is ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nextButton:
				showNextPage();
				break;

			case R.id.previousButton:
				showPreviousPage();
				break;

			case R.id.saveButton:
				applyAndFinishWithCode3();
				break;

			case R.id.reloadButton:
				applyAndFinishWithCode2();
				break;

			case R.id.doneButton:
				applyAndFinish();
				break;

			default:
			break;
		}
	}

}
