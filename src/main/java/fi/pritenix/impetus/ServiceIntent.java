/*
 * Builds the intents the app passes around. Start, pause, resume and stop intents are addressed to
 * ImpetusService, which checks their boolean extras in onStartCommand. Event intents carry the
 * INTERVAL_EVENT action and set one flag extra to true, with WAIT_INPUT, FINISHED or
 * OVERTIME_VALUE added for stops, ticks and overtime ticks.
 */
package fi.pritenix.impetus;

import android.content.Context;
import android.content.Intent;

public class ServiceIntent {

	public static final String START = "start";
	public static final String PAUSE = "pause";
	public static final String RESUME = "resume";

	/**
	 * This is the only broadcast action, so receivers tell events apart by which flag extra is
	 * true.
	 */
	public static final String INTERVAL_EVENT = "intervalEvent";

	public static final String STARTED = "started";
	public static final String STOPPED = "stopped";
	public static final String RESET = "reset";
	public static final String TICK = "tick";
	public static final String TICK_OVERTIME = "tickOvertime";
	public static final String MANUAL_PAUSED = "manualPaused";

	/**
	 * Value extras that go with STOPPED, TICK and TICK_OVERTIME respectively.
	 */
	public static final String WAIT_INPUT = "waitInput";
	public static final String FINISHED = "finished";
	public static final String OVERTIME_VALUE = "overtimeValue";

	public static Intent start(final Context context) {
		return new Intent(context, ImpetusService.class).putExtra(START, true);
	}

	public static Intent pause(final Context context) {
		return new Intent(context, ImpetusService.class).putExtra(PAUSE, true);
	}

	public static Intent resume(final Context context) {
		return new Intent(context, ImpetusService.class).putExtra(RESUME, true);
	}

	public static Intent stop(final Context context) {
		return new Intent(context, ImpetusService.class);
	}

	public static Intent threadStarted() {
		return intervalEvent().putExtra(STARTED, true);
	}

	public static Intent threadStopped(boolean waitForInput) {
		return intervalEvent().putExtra(STOPPED, true).putExtra(WAIT_INPUT, waitForInput);
	}

	public static Intent reset() {
		return intervalEvent().putExtra(RESET, true);
	}

	public static Intent tick(boolean finished) {
		return intervalEvent().putExtra(TICK, true).putExtra(FINISHED, finished);
	}

	/**
	 * The overtime value is in milliseconds, as accumulated by overtimeTask in steps of
	 * STEP_MILLIS.
	 */
	public static Intent tickOvertime(int overtime) {
		return intervalEvent().putExtra(TICK_OVERTIME, true).putExtra(OVERTIME_VALUE, overtime);
	}

	public static Intent manualPaused() {
		return intervalEvent().putExtra(MANUAL_PAUSED, true);
	}

	private static Intent intervalEvent() {
		return new Intent(INTERVAL_EVENT);
	}
}
