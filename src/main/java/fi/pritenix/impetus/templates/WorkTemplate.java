/*
 * Builds a plan whose only content is a loop holding one work timer, with no rest, warmup or
 * cooldown. Only the middle label is given to Template.
 */
package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

public class WorkTemplate extends Template {
    public WorkTemplate(final String middle, final int id) {
        super(null, middle, null, id);
    }

    /**
     * The timer uses the same constructor arguments as the work timers in the other templates.
     */
    @Override public Plan buildPlan(final DefaultValues dv) {
        Plan p = new Plan();
        // Work loop
        Loop l = new Loop();
        p.addChild(l);
        BasicTimer work = new BasicTimer(0, true, dv);
        l.addChild(work);
        p.addChild(l);
        return p;
    }

}
