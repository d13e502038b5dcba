/*
 * Edits a Loop's name and its repeat count, from 1 to 100. validateInput first checks every
 * StepTimer in the loop at the chosen repeat count and rejects the input with a toast if a
 * duration would fall below 0 or above 3599000 ms, which is 59:59. Only then does it store the
 * name and repeats, append the loop to the container when readOnly, and recalculate each
 * StepTimer. Inputs come through static fields set before launch.
 */
package fi.pritenix.impetus.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.StepTimer;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class LoopDialog extends AbstractEditDialog
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_loop);
		setTitle(R.string.editLoop);

		nameEdit = (EditText) findViewById(R.id.etName);

		if (isRunning)
		{
			nameEdit.setVisibility(View.GONE);
			setTitle(R.string.running_title);
			findViewById(2131165273).setVisibility(View.GONE);
		}

		repeatWheel = (WheelView) findViewById(R.id.wRepeat);
		// The wheel shows 1 to 100, so its index is the repeat count minus one.
		repeatWheel.a(new NumericWheelAdapter(this, 1, 100));
		repeatWheel.a();

		deleteButton = (Button) findViewById(R.id.bDelete);
		cancelButton = (Button) findViewById(R.id.bCancel);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		nameEdit.setText(loop.getName());
		// For example, a loop with 5 repeats is shown at wheel index 4.
		repeatWheel.a(loop.getRepeats() - 1);

		deleteButton.setEnabled(!readOnly);
		cancelButton.setEnabled(!readOnly);
	}

	@Override
	protected final boolean validateInput()
	{
		for (TimerElement element : (List<TimerElement>) loop.getElements())
		{
			if (!(element instanceof StepTimer))
			{
				continue;
			}

			StepTimer timerCopy = (StepTimer) element;

			// Each StepTimer is asked for its duration at the new repeat count before anything is
			// changed, so a rejected value leaves the loop untouched.
			if (timerCopy.getDurationAt(repeatWheel.e() + 1) < 0)
			{
				Toast.makeText(this, R.string.toastTooFewReps,
						Toast.LENGTH_LONG).show();
				return false;
			}
			if (timerCopy.getDurationAt(repeatWheel.e() + 1) > 3599000)
			{
				Toast.makeText(this, R.string.toastTooManyReps,
						Toast.LENGTH_LONG).show();
				return false;
			}
		}

		loop.setName(nameEdit.getText().toString());
		loop.setRepeats(repeatWheel.e() + 1);

		if (readOnly)
		{
			container.addElement(loop);
		}

		// Recalculation runs after setRepeats, so each StepTimer sees the new count.
		for (TimerElement element : (List<TimerElement>) loop.getElements())
		{
			if (element instanceof StepTimer)
			{
				((StepTimer) element).recalculate();
			}
		}

		return true;
	}

	@Override
	public final int getPosition()
	{
		return position;
	}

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

			default:
				break;
		}
	}

	public static Loop loop;
	public static TimerContainer container;
	public static int position;
	public static boolean isRunning;
	public static boolean readOnly;

	private EditText nameEdit;
	private WheelView repeatWheel;
	private Button deleteButton;
	private Button cancelButton;
}
