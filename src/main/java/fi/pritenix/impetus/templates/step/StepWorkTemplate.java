/*
 * Builds a Plan containing a single loop with one step timer and no rest, preparation or cool-down
 * timer.
 */
package fi.pritenix.impetus.templates.step;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.templates.Template;

/**
 * A template for basic single step-timer.
 */
public class StepWorkTemplate extends Template {

	public StepWorkTemplate(String middle, int id) {
		// Takes the same labels as the work-rest template, but buildPlan adds no rest timer, so
		// the loop's only child is the step timer.
		super(null, middle, null, id, true);
	}

	@Override
	public Plan buildPlan(DefaultValues defaults) {
		Plan plan = new Plan();
		Loop loop = new Loop();
		plan.addChild(loop);
		BasicTimer work = new StepTimer(0, 0, 0, true, true, defaults); // initial values are 0 
		loop.addChild(work);
		plan.addChild(loop);
		return plan;
	}

}
