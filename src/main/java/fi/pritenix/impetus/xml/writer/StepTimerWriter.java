/*
 * Serializes one StepTimer as a single empty element. Its attributes carry the description, the
 * manual pause flag, the start time and step in decimal, the counting direction and the work flag.
 */
package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.xml.XmlStrings;

import org.xmlpull.v1.XmlSerializer;

public class StepTimerWriter {

	public static void write(XmlSerializer serializer, StepTimer step) throws Exception {
		serializer.startTag(null, XmlStrings.TAG_STIMER);
		serializer.attribute(null, XmlStrings.ATTR_DESC, step.getDescription());
		serializer.attribute(null, XmlStrings.ATTR_PAUSE, step.isManual() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		// Only the start time, step and direction are written, so a reader derives each round's
		// time from them, as the validator's limit check does.
		serializer.attribute(null, XmlStrings.ATTR_TIME, Integer.valueOf(step.getStartTime()).toString());
		serializer.attribute(null, XmlStrings.ATTR_STEP, Integer.valueOf(step.getStep()).toString());
		// VAL_1 means the time grows by step each round, and VAL_0 means it shrinks.
		serializer.attribute(null, XmlStrings.ATTR_INC, step.isIncrementing() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		serializer.attribute(null, XmlStrings.ATTR_WORK, step.isWork() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		serializer.endTag(null, XmlStrings.TAG_STIMER);
	}

}
