/*
 * Builds a Plan with a preparation timer, described by the defaults' warm-up text, followed by a
 * loop of a step timer and a rest timer; each call returns a new Plan.
 */
package fi.pritenix.impetus.templates.step;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.templates.Template;

/**
 * A template for the work-rest loop preceded by a preparation timer.
 */
public class StepPrepWorkRestTemplate extends Template {

	public StepPrepWorkRestTemplate(String left, String middle, int id) {
		// The right label is null because no cool-down timer follows the loop.
		super(left, middle, null, id, true);
	}

	@Override
	public Plan buildPlan(DefaultValues defaults) {
		Plan plan = new Plan();
		BasicTimer prep = new BasicTimer(0, true, defaults);
		prep.setDescription(defaults.getWarmupDescription());
		plan.addChild(prep);
		Loop loop = new Loop();
		plan.addChild(loop);
		BasicTimer work = new StepTimer(0, 0, 0, true, true, defaults); // initial values are 0 
		loop.addChild(work);
		// The rest timer differs from the prep timer only in its boolean argument, false instead
		// of true.
		BasicTimer rest = new BasicTimer(0, false, defaults);
		loop.addChild(rest);
		plan.addChild(loop);
		return plan;
	}

}
