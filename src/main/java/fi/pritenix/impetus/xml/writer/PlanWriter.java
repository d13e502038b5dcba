/*
 * Writes one plan as a preset element with description, simple flag and summary attributes. Its
 * children follow in order: loops go to LoopWriter, which recurses through nested loops, step
 * timers to StepTimerWriter, and everything else to BasicTimerWriter.
 */
package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.xml.XmlStrings;

import org.xmlpull.v1.XmlSerializer;

public class PlanWriter {

	public static void write(XmlSerializer serializer, Plan p) throws Exception {
		serializer.startTag(null, XmlStrings.TAG_PRESET);
		serializer.attribute(null, XmlStrings.ATTR_DESC, p.getDescription());
		serializer.attribute(null, XmlStrings.ATTR_SIMPLE, p.isSimple() ? XmlStrings.VAL_1 : XmlStrings.VAL_0);
		// A null summary is written as an empty string, so the attribute is always present.
		serializer.attribute(null, XmlStrings.ATTR_SUMMARY, p.getSummary() != null ? p.getSummary() : "");
		// The dispatch mirrors LoopWriter: a child that is neither a Loop nor a StepTimer is cast
		// to BasicTimer.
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
		serializer.endTag(null, XmlStrings.TAG_PRESET);
	}
}
