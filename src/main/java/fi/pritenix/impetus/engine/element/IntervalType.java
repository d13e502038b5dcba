/*
 * Five categories an interval can belong to, stored in IntervalData.
 */
package fi.pritenix.impetus.engine.element;

public enum IntervalType {
	WORK, REST, WARMUP, COOLDOWN, OTHER
}
