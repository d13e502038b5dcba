/*
 * Serializes one BasicTimer as a single empty element whose attributes carry description, manual
 * pause, initial time, work flag and, when set, a condition; flags are written as VAL_1 or VAL_0.
 */
package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.xml.XmlStrings;

import org.xmlpull.v1.XmlSerializer;

public class BasicTimerWriter {

	public static void write(XmlSerializer serializer, BasicTimer timer) throws Exception {
		serializer.startTag(null, XmlStrings.TAG_BTIMER);
		serializer.attribute(null, XmlStrings.ATTR_DESC, timer.getDescription());
		serializer.attribute(null, XmlStrings.ATTR_PAUSE, timer.isManual() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		// The initial time is written as a decimal string, not the time left that the validator
		// checks.
		serializer.attribute(null, XmlStrings.ATTR_TIME, Integer.valueOf(timer.getInitialTime()).toString());
		serializer.attribute(null, XmlStrings.ATTR_WORK, timer.isWork() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		// The condition attribute is written only when a condition object exists, using the text
		// makeConditionStr builds.
		if (timer.getCond() != null) {
			serializer.attribute(null, XmlStrings.ATTR_COND, timer.makeConditionStr());
		}
		serializer.endTag(null, XmlStrings.TAG_BTIMER);
	}

}
