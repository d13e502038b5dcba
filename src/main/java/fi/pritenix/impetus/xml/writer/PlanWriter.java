package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

import org.xmlpull.v1.XmlSerializer;

public class PlanWriter {

	public static void write(XmlSerializer serializer, Plan p) throws Exception {
		serializer.startTag(null, "preset");
		serializer.attribute(null, "desc", p.getDescription());
		serializer.attribute(null, "simple", p.isSimple() ? "1" : "0");
		// A null summary is written as an empty attribute, so the attribute is always present.
		serializer.attribute(null, "summary", p.getSummary() != null ? p.getSummary() : "");
		// Same dispatch as in LoopWriter. A child that is neither Loop nor StepTimer must be a
		// BasicTimer, or the cast throws.
		for (TimerElement element : p.getChildren()) {
			if (element instanceof Loop) {
				LoopWriter.write(serializer, (Loop) element);
				continue;
			}
			if (element instanceof StepTimer) {
				StepTimerWriter.write(serializer, (StepTimer) element);
				continue;
			}
			BasicTimerWriter.write(serializer, (BasicTimer) element);
		}
		serializer.endTag(null, "preset");
	}
}
