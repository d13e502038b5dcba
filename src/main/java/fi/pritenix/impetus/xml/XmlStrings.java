/*
 * Holds the element names, attribute names and flag values of the preset XML. ImportHandler
 * matches element names against the TAG_ constants, reads attributes by the ATTR_ names, and
 * treats a flag as true only when it equals VAL_1.
 */
package fi.pritenix.impetus.xml;

/**
 * A gathering of strings used in serialization and deserialization of XML (import and export).
 */
public class XmlStrings {
	/**
	 * Root element; the handler accepts it without building anything.
	 */
	public static final String TAG_PRESETS = "presets";
	public static final String TAG_PRESET = "preset";
	public static final String ATTR_SIMPLE = "simple";
	public static final String ATTR_SUMMARY = "summary";
	public static final String ATTR_DESC = "desc";
	public static final String TAG_LOOP = "loop";
	public static final String ATTR_ROUNDS = "rounds";
	public static final String TAG_STIMER = "stimer";
	public static final String TAG_BTIMER = "btimer";
	
	public static final String ATTR_PAUSE = "pause";
	public static final String ATTR_TIME = "time";
	public static final String ATTR_WORK = "work";
	public static final String ATTR_COND = "cond";
	public static final String ATTR_STEP = "step";
	public static final String ATTR_INC = "inc";
	
	public static final String VAL_1 = "1";
	public static final String VAL_0 = "0";
}
