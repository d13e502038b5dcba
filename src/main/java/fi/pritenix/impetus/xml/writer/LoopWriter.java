/*
 * Writes a loop element with its rounds count, then each child in order. Nested loops recurse back
 * here, and timers go to their own writers, so one call emits the loop's whole subtree.
 */
package fi.pritenix.impetus.xml.writer;

import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.xml.XmlStrings;

import org.xmlpull.v1.XmlSerializer;

public class LoopWriter {
	
	public static void write(XmlSerializer serializer, Loop loop) throws Exception {
		serializer.startTag(null, XmlStrings.TAG_LOOP);
		// The description attribute is optional here, unlike on timers and plans.
		if (loop.getDescription() != null)
			serializer.attribute(null, XmlStrings.ATTR_DESC, loop.getDescription());
		serializer.attribute(null, XmlStrings.ATTR_ROUNDS, Integer.valueOf(loop.getMaxRound()).toString());
		for (TimerElement element : loop.getChildren()) {
			// Loop and StepTimer are tested before the fallback, because any child that is neither
			// is cast straight to BasicTimer and throws ClassCastException if it is not one.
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
		serializer.endTag(null, XmlStrings.TAG_LOOP);
	}
}
