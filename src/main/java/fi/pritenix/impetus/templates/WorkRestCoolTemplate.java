/*
 * Builds a plan with a loop of work then rest, followed by a cooldown timer, and no warmup. Timer
 * defaults come from the DefaultValues passed in.
 */
package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

public class WorkRestCoolTemplate extends Template {
    /**
     * There is no warmup part here, so the left label passed to Template is null.
     */
    public WorkRestCoolTemplate(final String middle, final String right, final int id) {
        super(null, middle, right, id);
    }

    /**
     * The rest timer differs from the work timer only in its false flag. The cooldown is built
     * like the work timer.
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
        // Cooldown
        BasicTimer cooldown =
                new BasicTimer(0, true, dv);
        // This description is what marks the cooldown apart from the work timer, since their
        // constructor arguments match.
        cooldown.setDescription(dv.getCooldownDescription());
        p.addChild(cooldown);
        return p;
    }

}
