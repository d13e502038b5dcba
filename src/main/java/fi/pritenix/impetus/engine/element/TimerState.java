/*
 * Three states a timer can report: running normally, out of time, or waiting for user input.
 */
package fi.pritenix.impetus.engine.element;

public enum TimerState {
	OK, OUT_OF_TIME, WAIT_FOR_INPUT
}
