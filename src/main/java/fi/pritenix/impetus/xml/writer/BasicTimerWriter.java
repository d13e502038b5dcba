package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.timer.BasicTimer;

import org.xmlpull.v1.XmlSerializer;

public class BasicTimerWriter {

	public static void write(XmlSerializer serializer, BasicTimer timer) throws Exception {
		serializer.startTag(null, "btimer");
		serializer.attribute(null, "desc", timer.getDescription());
		serializer.attribute(null, "pause", timer.isManual() ? "1" : "0");
		serializer.attribute(null, "time", Integer.valueOf(timer.getInitialTime()).toString());
		serializer.attribute(null, "work", timer.isWork() ? "1" : "0");
		// The cond attribute is left out when the timer has no condition.
		if (timer.getCond() != null) {
			serializer.attribute(null, "cond", timer.makeConditionStr());
		}
		serializer.endTag(null, "btimer");
	}

}
