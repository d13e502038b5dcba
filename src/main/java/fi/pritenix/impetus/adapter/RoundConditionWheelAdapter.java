/*
 * Number wheel adapter that paints each row by a set of marked round numbers and a condition type.
 * Rows for marked rounds get a red background under DONT_RUN and a green one under RUN_ONLY. With
 * no condition set, or for unmarked rounds, the background is cleared.
 */
package fi.pritenix.impetus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import fi.pritenix.impetus.element.timer.BasicTimer;

import java.util.HashSet;
import java.util.Set;

public class RoundConditionWheelAdapter extends TimeWheelAdapter {

	/**
	 * Holds 1-based round numbers, while wheel indices start at 0.
	 */
	private Set<Integer> markedRounds = new HashSet<>();
	private BasicTimer.CondType cond = null;
	
	public RoundConditionWheelAdapter(Context context, int minValue,
			int maxValue, boolean small) {
		super(context, minValue, maxValue, small);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);

		// The background is reset in every branch that does not colour it, because cachedView may
		// be a reused row that still carries an earlier colour.
		if (cond == null) {
			view.setBackgroundDrawable(null);
		} else if (cond == BasicTimer.CondType.DONT_RUN && markedRounds.contains(index+1)) {
			view.setBackgroundColor(Color.RED);
		} else if (cond == BasicTimer.CondType.RUN_ONLY && markedRounds.contains(index+1)) {
			view.setBackgroundColor(Color.GREEN);
		} else {
			view.setBackgroundDrawable(null);
		}
		
		return view;
	}
	
	public void toggleRound(int round) {
		// remove returns false when the round was absent, so the add runs only then and a second
		// toggle unmarks the round again.
		if (!markedRounds.remove(round)) {
			markedRounds.add(round);
		}
	}

	public void setMarkedRounds(Set<Integer> markedRounds) {
		// Stores a copy, so later toggles do not change the caller's set.
		this.markedRounds = new HashSet<Integer>(markedRounds);
	}
	
	public Set<Integer> getMarkedRounds() {
		// Returns the live set, so changes made through it also change the colouring.
		return markedRounds;
	}

	public void setCond(BasicTimer.CondType cond) {
		this.cond = cond;
	}

}
