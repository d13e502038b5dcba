/*
 * Builds a Plan that holds only a loop of a step timer followed by a rest timer, with no
 * preparation or cool-down timer and no descriptions set.
 */
package fi.pritenix.impetus.templates.step;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.templates.Template;

public class StepWorkRestTemplate extends Template {

	public StepWorkRestTemplate(String middle, int id) {
		// Only the middle label is given; left and right are null since the plan has just the
		// loop.
		super(null, middle, null, id, true);
	}

	@Override
	public Plan buildPlan(DefaultValues defaults) {
		Plan plan = new Plan();
		Loop loop = new Loop();
		plan.addChild(loop);
		BasicTimer work = new StepTimer(0, 0, 0, true, true, defaults); // initial values are 0 
		loop.addChild(work);
		BasicTimer rest = new BasicTimer(0, false, defaults);
		loop.addChild(rest);
		plan.addChild(loop);
		return plan;
	}

}
