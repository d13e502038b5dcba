/*
 * Builds a fresh Plan on each call to buildPlan: a preparation timer, then a loop holding a step
 * timer followed by a rest timer, then a cool-down timer. All timers start from zero values built
 * with the given DefaultValues. Only the prep and cool-down timers get descriptions, both taken
 * from the defaults.
 */
package fi.pritenix.impetus.templates.step;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.templates.Template;

/**
 * A template for the work-rest loop preceded by a preparation timer and 
 * followed by a cool-down timer.
 */
public class StepPrepWorkRestCoolTemplate extends Template {

	public StepPrepWorkRestCoolTemplate(String left, String middle,
			String right, int id) {
		// All three labels are passed on, matching the prep, loop and cool-down parts that
		// buildPlan creates.
		super(left, middle, right, id, true);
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
		BasicTimer rest = new BasicTimer(0, false, defaults);
		loop.addChild(rest);
		plan.addChild(loop);
		BasicTimer cool = new BasicTimer(0, true, defaults);
		cool.setDescription(defaults.getCooldownDescription());
		plan.addChild(cool);
		return plan;
	}

}
