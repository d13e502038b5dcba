package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.timer.StepTimer;

import org.xmlpull.v1.XmlSerializer;

public class StepTimerWriter {

	public static void write(XmlSerializer serializer, StepTimer step) throws Exception {
		serializer.startTag(null, "stimer");
		serializer.attribute(null, "desc", step.getDescription());
		serializer.attribute(null, "pause", step.isManual() ? "1" : "0");
		// time carries the start time. Unlike btimer, no cond attribute is written.
		serializer.attribute(null, "time", Integer.valueOf(step.getStartTime()).toString());
		serializer.attribute(null, "step", Integer.valueOf(step.getStep()).toString());
		serializer.attribute(null, "inc", step.isIncrementing() ? "1" : "0");
		serializer.attribute(null, "work", step.isWork() ? "1" : "0");
		serializer.endTag(null, "stimer");
	}

}
