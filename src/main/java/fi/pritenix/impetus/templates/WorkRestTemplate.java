/*
 * Builds the simplest two-phase plan: a single loop holding a work timer and then a rest timer,
 * with no warmup or cooldown. Only the middle label is passed to Template.
 */
package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

public class WorkRestTemplate extends Template {
    public WorkRestTemplate(final String middle, final int id) {
        super(null, middle, null, id);
    }

    /**
     * The work and rest timers share the same defaults from dv and differ only by the true or
     * false flag.
     */
    @Override public Plan buildPlan(final DefaultValues dv) {
        Plan p = new Plan();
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
