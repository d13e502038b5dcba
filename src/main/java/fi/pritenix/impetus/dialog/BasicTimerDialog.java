/*
 * Edits one BasicTimer's name, work/rest type, skippable flag and minutes:seconds duration. Inside
 * a Loop it also edits a round condition. Input arrives through public static fields that onCreate
 * and onResume read, so they must be set before the activity starts. onCreate hides controls for a
 * running timer and wires the widgets, onResume fills them from the timer, and validateInput
 * writes them back onto that same timer object. With a ViewFlipper layout inside a Loop, flings or
 * the Next/Back buttons move between two pages.
 */
package fi.pritenix.impetus.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.RoundConditionWheelAdapter;
import fi.pritenix.impetus.anim.ImpetusAnims;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.BasicTimer.CondType;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BasicTimerDialog extends AbstractEditDialog
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_simple_timer);
		setTitle(R.string.editTimer);

		nameEdit = (EditText) findViewById(R.id.etName);

		// For a running timer only the duration stays editable, and the title shows the timer's
		// name.
		if (isRunning)
		{
			findViewById(R.id.tvName).setVisibility(View.GONE);
			nameEdit.setVisibility(View.GONE);
			setTitle(timer.getName());
			findViewById(2131165230).setVisibility(View.GONE);

			View view = findViewById(2131165240);

			if (view != null)
			{
				view.setVisibility(View.GONE);
			}
		}

		typeSpinner = (Spinner) findViewById(R.id.sType);
		typeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView parent, View view,
							int pos, long id)
					{
						// The name is swapped only if it still equals the other type's default
						// label, so a custom name survives type changes. workText and restText are
						// null until onResume, so nothing is swapped before then.
						switch (pos)
						{
							case 0:
								if (nameEdit.getText().toString()
										.equals(restText))
								{
									nameEdit.setText(workText);
								}
								break;

							case 1:
								if (nameEdit.getText().toString()
										.equals(workText))
								{
									nameEdit.setText(restText);
								}
								break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView parent)
					{
					}
				});

		checkBox = (CheckBox) findViewById(R.id.cSkippable);

		if (isRunning)
		{
			findViewById(R.id.tvType).setVisibility(View.GONE);
			typeSpinner.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
		}

		minutesWheel = (WheelView) findViewById(R.id.wMinutes);
		minutesWheel.a(new NumericWheelAdapter(this, 0, 59, "%02d"));
		minutesWheel.a();

		secondsWheel = (WheelView) findViewById(R.id.wSeconds);
		secondsWheel.a(new NumericWheelAdapter(this, 0, 59, "%02d"));
		secondsWheel.a();

		conditionSpinner = (Spinner) findViewById(R.id.sCondition);

		roundWheel = (WheelView) findViewById(R.id.wRound);
		Button bAddRound = (Button) findViewById(R.id.bAddRound);

		// Round controls are set up only for a Loop. Otherwise roundAdapter stays null, and
		// validateInput checks for that.
		if (container instanceof Loop)
		{
			roundAdapter = new RoundConditionWheelAdapter(this,
					((Loop) container).getRepeats());

			roundWheel.a(roundAdapter);
			roundWheel.a(0);

			conditionSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int pos, long id)
						{
							roundAdapter.setCondType(getCondType());
							roundWheel.a(true);
						}

						@Override
						public void onNothingSelected(AdapterView parent)
						{
						}
					});

			bAddRound.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					roundAdapter.toggleRound(roundWheel.e() + 1);
					roundWheel.a(true);
				}
			});
		}

		deleteButton = (Button) findViewById(R.id.bDelete);
		cancelButton = (Button) findViewById(R.id.bCancel);

		View bNext2 = findViewById(R.id.bNext2);

		flipper = (ViewFlipper) findViewById(R.id.vfBasicTimer);

		// Swipe paging needs a flipper layout, a timer that is not running, and a Loop container.
		// In every other case the page buttons are hidden and the dialog stays on one page.
		if (flipper != null && !isRunning && container instanceof Loop)
		{
			GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector(this));

			final GestureDetector detector = gestureDetector;

			flipper.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return detector.onTouchEvent(event);
				}
			});

			if (bNext2 != null)
			{
				// INVISIBLE, not GONE, keeps the button's space in the layout.
				bNext2.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			findViewById(R.id.bNext1).setVisibility(View.GONE);
			findViewById(R.id.bBack).setVisibility(View.GONE);

			if (bNext2 != null)
			{
				bNext2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The widgets are refilled from the timer on every resume.
		nameEdit.setText(timer.getName());

		typeSpinner.setSelection(timer.isWork() ?
				0 : 1);

		checkBox.setChecked(timer.isSkippable());

		// The duration in milliseconds is read through a calendar in ImpetusUtils.TIMEZONE, so
		// MINUTE and SECOND give mm:ss. For example, 90000 ms shows as 01 and 30.
		calendar.setTimeInMillis(timer.getDuration());

		minutesWheel.a(calendar.get(Calendar.MINUTE));
		secondsWheel.a(calendar.get(Calendar.SECOND));

		// Condition controls stay hidden unless the timer is editable and inside a Loop.
		if (isRunning || !(container instanceof Loop))
		{
			findViewById(R.id.tSpacer).setVisibility(View.GONE);
			conditionSpinner.setVisibility(View.GONE);
			findViewById(2131165236).setVisibility(View.GONE);
		}
		else if (container instanceof Loop)
		{
			CondType condType = timer.getCondType();

			// A null condition maps to spinner position 0, matching how getCondType reads the
			// spinner back.
			if (condType == null)
			{
				conditionSpinner.setSelection(0);
			}
			else
			{
				switch (condType)
				{
					case DONT_RUN:
						conditionSpinner.setSelection(1);
						break;

					case RUN_ONLY:
						conditionSpinner.setSelection(2);
						break;
				}
			}

			roundWheel.a(0);
			roundAdapter.setRounds(timer.getRounds());
			roundWheel.a(true);

			// The adapter's condition is resynced from the spinner after the spinner selection is
			// restored above.
			roundAdapter.setCondType(getCondType());
			roundWheel.refreshDrawableState();
		}

		deleteButton.setEnabled(!readOnly);
		cancelButton.setEnabled(!readOnly);
		
		// The preference values override the built-in Work/Rest labels that the type spinner
		// listener compares names against.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				
		workText = pref.getString("worktext", getResources().getString(R.string.typeWork));
		restText = pref.getString("resttext", getResources().getString(R.string.typeRest));
	}

	@Override
	protected final boolean validateInput()
	{
		// timerCopy refers to the same object as timer, so every setter below changes the shared
		// timer directly.
		final BasicTimer timerCopy = timer;

		timerCopy.setName(nameEdit.getText().toString());

		timerCopy.setSkippable(checkBox.isChecked());
		// Minutes and seconds are turned into milliseconds. For example, 2 and 15 give 2*60000 +
		// 15*1000 = 135000.
		timerCopy.setDuration(minutesWheel.e()
				* 60000 + secondsWheel.e()
				* 1000);
		// Spinner position 0 means work and any other position means rest.
		timerCopy.setWork(typeSpinner.getSelectedItemPosition() == 0);

		// While running the condition controls are hidden and never set, so the stored condition
		// and rounds stay as they are.
		if (roundAdapter != null && !isRunning)
		{
			timerCopy.setCondType(getCondType());

			// With no condition, any stored rounds are cleared instead of kept.
			if (timerCopy.getCondType() == null)
			{
				timerCopy.clearRounds();
			}
			else
			{
				timerCopy.setRounds(roundAdapter.getRounds());
			}
		}

		// In readOnly mode the edited timer is appended to the container.
		if (readOnly)
		{
			container.addElement(timerCopy);
		}

		// This always returns true, so each finish helper always closes the dialog.
		return true;
	}

	@Override
	public final int getPosition()
	{
		return position;
	}

	/**
	 * Spinner position 1 maps to DONT_RUN and 2 maps to RUN_ONLY. Any other position, including 0,
	 * gives null.
	 */
	final CondType getCondType()
	{
		CondType condType = null;

		switch (conditionSpinner.getSelectedItemPosition())
		{
			case 1:
				condType = CondType.DONT_RUN;
				break;

			case 2:
				condType = CondType.RUN_ONLY;
				break;
		}

		return condType;
	}

	final void showNextPage()
	{
		flipper.setInAnimation(ImpetusAnims.nextIn());
		flipper.setOutAnimation(ImpetusAnims.nextOut());
		flipper.showNext();
	}

	final void showPreviousPage()
	{
		flipper.setInAnimation(ImpetusAnims.previousIn());
		flipper.setOutAnimation(ImpetusAnims.previousOut());
		flipper.showPrevious();
	}

	/**
	 * Delete returns result 3 and Cancel returns result 2, both with the position. Save returns
	 * RESULT_OK. All three run validateInput first, so the timer is updated in every case.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bDelete:
				applyAndFinishWithCode3();
				break;

			case R.id.bCancel:
				applyAndFinishWithCode2();
				break;

			case R.id.bSave:
				applyAndFinish();
				break;

			case R.id.bBack:
				showPreviousPage();
				break;

			case R.id.bNext1:
				showNextPage();
				break;

			default:
				break;
		}
	}

	/**
	 * These static fields are shared by every instance and are read by onCreate and onResume, so
	 * the caller fills them in before launching.
	 */
	public static BasicTimer timer;
	public static TimerContainer container;
	public static int position;
	public static boolean isRunning;
	public static boolean readOnly;

	private EditText nameEdit;
	private Spinner typeSpinner;
	private CheckBox checkBox;
	private WheelView minutesWheel;
	private WheelView secondsWheel;
	private Spinner conditionSpinner;
	WheelView roundWheel;
	RoundConditionWheelAdapter roundAdapter;
	private Button deleteButton;
	private Button cancelButton;
	ViewFlipper flipper;
	
	String workText;
	String restText;

	private Calendar calendar = new GregorianCalendar(ImpetusUtils.TIMEZONE);

	static class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		private final BasicTimerDialog	dialog;

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			// A swipe that drifts more than 250 px vertically is not treated as a page swipe.
			if (Math.abs(e1.getY() - e2.getY()) > 250)
			{
				return false;
			}

			// On page 0, a leftward swipe of over 120 px faster than 200 px/s goes to the next
			// page. On page 1, the same swipe rightward goes back.
			if (dialog.flipper.getDisplayedChild() == 0 && e1.getX() - e2.getX() > 120
					&& Math.abs(velocityX) > 200)
			{
				dialog.showNextPage();
			}
			else if (dialog.flipper.getDisplayedChild() == 1
					&& e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
			{
				dialog.showPreviousPage();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	
		MyGestureDetector(BasicTimerDialog basicTimerDialog)
		{
			dialog = basicTimerDialog;
		}
	}
}
