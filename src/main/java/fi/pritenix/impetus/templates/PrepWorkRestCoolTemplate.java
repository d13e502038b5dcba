/*
 * Builds a four-phase workout plan: a warmup timer, a loop of work then rest, and a cooldown
 * timer. All timer settings come from the DefaultValues passed in, and only the warmup and
 * cooldown get their own descriptions.
 */
package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;

public class PrepWorkRestCoolTemplate extends Template {
    /**
     * The three strings are the left, middle and right labels given to Template. All three are
     * set, unlike the shorter templates, which pass null for the parts they lack.
     */
    public PrepWorkRestCoolTemplate(final String left,
            final String middle, final String right, final int id) {
        super(left, middle, right, id);
    }

    /**
     * Every call creates fresh Plan, Loop and timer objects, so each plan built is independent of
     * the others.
     */
    @Override public Plan buildPlan(final DefaultValues dv) {
        Plan p = new Plan();
        // Warmup
        BasicTimer warmup =
                new BasicTimer(0, true, dv);
        // The warmup is built with the same constructor arguments as the work timer, so it is told
        // apart only by this description.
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
        // Cooldown
        BasicTimer cooldown =
                new BasicTimer(0, true, dv);
        // Like the warmup, the cooldown shares the work timer's constructor arguments and differs
        // only by its description.
        cooldown.setDescription(dv.getCooldownDescription());
        p.addChild(cooldown);
        return p;
    }

}
