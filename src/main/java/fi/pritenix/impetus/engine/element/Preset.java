/*
 * Implements the TimerElement interface without declaring any members of its own.
 */
package fi.pritenix.impetus.engine.element;

public class Preset implements TimerElement {
}
