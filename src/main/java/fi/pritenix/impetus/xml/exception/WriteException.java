/*
 * Checked exception wrapping an underlying cause, with no message of its own.
 */
package fi.pritenix.impetus.xml.exception;

public class WriteException extends Exception {

	public WriteException(Throwable e) {
		super(e);
	}

}
