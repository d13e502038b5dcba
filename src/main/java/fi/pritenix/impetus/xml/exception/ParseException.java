/*
 * Checked exception that ImpetusParser throws, wrapping whatever failed while parsing.
 */
package fi.pritenix.impetus.xml.exception;

public class ParseException extends Exception {

	public ParseException(Throwable e) {
		super(e);
	}

}
