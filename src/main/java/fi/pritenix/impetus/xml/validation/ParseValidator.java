/*
 * Checks timer elements built during parsing against fixed ranges, and throws a SAXException on
 * the first value that is out of range, so a bad value shows up as a parse error. The methods are
 * static and keep no state. A caller runs the one that matches the element it has just built. Loop
 * validation reads the loop's parent chain, so the loop must already be attached before it is
 * checked.
 */
package fi.pritenix.impetus.xml.validation;

import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

import org.xml.sax.SAXException;

public class ParseValidator {

	public static void validateBasicTimer(BasicTimer timer) throws SAXException {
		// TimerElement.MAX_TIME = 3,599,000 ms, i.e. 59:59. Zero and the bound itself both pass.
		if (timer.getTimeLeft() < 0 || timer.getTimeLeft() > TimerElement.MAX_TIME) {
			throw new SAXException("Timer value invalid.");
		}
	}
	
	public static void validateStepTimer(StepTimer timer) throws SAXException {		
		// The last round's time is bounded as well as the start and step, so a sequence that would
		// fall below zero or pass the maximum is rejected. For example, decrementing from start
		// 60000 by step 20000 over 4 rounds gives 60000 - 3*20000 = 0, which passes, while 5
		// rounds gives -20000, which fails.
		int limit = calculateTimeLimit(timer);
		
		if (
			timer.getStartTime() < 0 || 
			timer.getStartTime() > TimerElement.MAX_TIME ||
			timer.getStep() < 0 ||  
			timer.getStep() > TimerElement.MAX_TIME ||
			limit < 0 ||
			limit > TimerElement.MAX_TIME
		) {
			throw new SAXException("Timer value invalid.");
		}
		
	}

	public static void validateLoop(Loop loop) throws SAXException {
		
		if (loop.getMaxRound() < Loop.MIN_ROUNDS || loop.getMaxRound() > Loop.MAX_ROUNDS) {
			throw new SAXException("Loop rounds value invalid.");
		}
		
		TimerContainer loopsParent = loop.getParent();
		// Only the grandparent is tested, so a loop directly inside a loop passes unless that
		// outer loop itself sits in a Loop; loopsParent must be non-null here.
		if(loopsParent.getParent() != null && loopsParent.getParent() instanceof Loop) {
			throw new SAXException("Too many nested loops.");
		}
	}

	public static void validatePlan(Plan plan) throws SAXException {
		// Both a null and an empty description are rejected, but a description of only spaces
		// still passes.
		if (plan.getDescription() == null || plan.getDescription().length() == 0) {
			throw new SAXException("Preset name invalid.");
		}
	}
	
	// Time value of the timer's last round.
	private static int calculateTimeLimit(StepTimer timer) {
		// The first round runs at the start time, so the offset covers maxRound - 1 steps and is
		// negated when the timer counts down.
		int offset = timer.isIncrementing()
				?  (timer.getMaxRound() - 1) * timer.getStep() 
				: 0 - (timer.getMaxRound() - 1) * timer.getStep();
		return timer.getStartTime() + offset;
	}

}
