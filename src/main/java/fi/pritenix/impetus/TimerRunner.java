/*
 * Holds two elapsed-time counters and a current timer element, with no methods.
 */
package fi.pritenix.impetus;

import fi.pritenix.impetus.element.TimerElement;

public class TimerRunner {

  private int timeElapsed;
  private int totalTimeElapsed;

  private TimerElement currentTimer;

}
