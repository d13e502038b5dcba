/*
 * Immutable snapshot of timer progress. It pairs the current and next IntervalData with a flag
 * telling whether the interval just changed, plus three time counters. Every value comes from the
 * constructor's caller, and the getters return it unchanged.
 */
package fi.pritenix.impetus.engine.element;

public class TimerInfo {
	
	private final IntervalData currentData;
	private final IntervalData nextData;
	private final boolean intervalChange;
	private final int timeRemaining;
	private final int timeElapsed;
	/**
	 * No relation between the three time counters is checked, so callers must pass consistent
	 * values.
	 */
	private final int totalTimeRemaining;

	public TimerInfo(IntervalData currentData, IntervalData nextData, boolean intervalChange, int timeRemaining, int timeElapsed, int totalTimeRemaining) {
		this.currentData = currentData;
		this.nextData = nextData;
		this.intervalChange = intervalChange;
		this.timeRemaining = timeRemaining;
		this.timeElapsed = timeElapsed;
		this.totalTimeRemaining = totalTimeRemaining;
	}

	public IntervalData getCurrentData() {
		return currentData;
	}

	public IntervalData getNextData() {
		return nextData;
	}

	public boolean isIntervalChange() {
		return intervalChange;
	}

	public int getTimeRemaining() {
		return timeRemaining;
	}

	public int getTimeElapsed() {
		return timeElapsed;
	}

	public int getTotalTimeRemaining() {
		return totalTimeRemaining;
	}
	

}
