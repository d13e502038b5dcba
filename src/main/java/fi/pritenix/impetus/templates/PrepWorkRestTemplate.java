/*
 * Builds a plan with a warmup timer followed by a loop of a work timer and a rest timer. The
 * timers' defaults come from the given DefaultValues.
 */
package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

public class PrepWorkRestTemplate extends Template {
    /**
     * There is no cooldown part here, so the right label passed to Template is null.
     */
    public PrepWorkRestTemplate(final String left, final String middle, final int id) {
        super(left, middle, null, id);
    }

    /**
     * The work and rest timers differ only by the boolean argument, true for work and false for
     * rest.
     */
    @Override public Plan buildPlan(final DefaultValues dv) {
        Plan p = new Plan();
        // Warmup
        BasicTimer warmup =
                new BasicTimer(0, true, dv);
        // The warmup is set apart from the work timer only by this description taken from dv.
        warmup.setDescription(dv.getWarmupDescription());
        p.addChild(warmup);
        // Work/Rest loop
        Loop l = new Loop();
        p.addChild(l);
        BasicTimer work = new BasicTimer(0, true, dv);
        l.addChild(work);
        BasicTimer rest = new BasicTimer(0, false, dv);
        l.addChild(rest);
        p.addChild(l);
        return p;
    }

}
