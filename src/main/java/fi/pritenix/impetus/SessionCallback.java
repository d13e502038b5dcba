/*
 * Declares one callback that receives a yes-or-no answer about proceeding.
 */
package fi.pritenix.impetus;

public interface SessionCallback {
	public abstract void canProceed(boolean can);
}
