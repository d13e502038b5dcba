/*
 * Shared type for the element classes in this package; it declares no methods.
 */
package fi.pritenix.impetus.engine.element;

public interface TimerElement {
}
