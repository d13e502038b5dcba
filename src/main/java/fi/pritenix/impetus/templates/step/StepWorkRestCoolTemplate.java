/*
 * Builds a Plan whose first child is a loop of a step timer then a rest timer, followed by a
 * cool-down timer described by the defaults' cool-down text; a new Plan is built per call.
 */
package fi.pritenix.impetus.templates.step;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.templates.Template;

/**
 * A template for the work-rest loop followed by a cool-down timer.
 */
public class StepWorkRestCoolTemplate extends Template {

	public StepWorkRestCoolTemplate(String middle, String right, int id) {
		// The left label is null because this template builds no preparation timer.
		super(null, middle, right, id, true);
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
		BasicTimer cool = new BasicTimer(0, true, defaults);
		cool.setDescription(defaults.getCooldownDescription());
		plan.addChild(cool);
		return plan;
	}

}
