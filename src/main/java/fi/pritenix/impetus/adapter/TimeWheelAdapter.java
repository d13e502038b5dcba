package fi.pritenix.impetus.adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import fi.pritenix.impetus.R;

/**
 * Numeric wheel adapter that also chooses the row layout, small or normal, and the id of the text
 * view inside it that shows the number.
 */
public class TimeWheelAdapter extends NumericWheelAdapter {

	public TimeWheelAdapter(Context context, int minValue, int maxValue,
			String format, boolean small) {
		super(context, minValue, maxValue, format);

		initItemResources(small);
	}

	/**
	 * Uses the parent's default number formatting instead of a format string.
	 */
	public TimeWheelAdapter(Context context, int minValue, int maxValue, boolean small) {
		super(context, minValue, maxValue);

		initItemResources(small);
	}

	private void initItemResources(boolean small) {
		if (small) {
			setItemResource(R.layout.spinner_label_small);
		} else {
			setItemResource(R.layout.spinner_label);
		}
		// The text view id must exist in both label layouts, since it is set the same way for
		// each.
		setItemTextResource(R.id.spinner_text);
	}
	
}
