/*
 * BasicTimer whose length changes by step from round to round, starting at startTime and growing
 * or shrinking toward timeLimit. step() moves initialTime on by one step for the next round, and
 * reset puts it back to startTime. timeLimit is derived from the parent Loop's getMaxRound and
 * recomputed when the parent, start, step or direction changes. Ticking ignores round conditions
 * and last-rest skipping, and runOnRound always returns true.
 */
package fi.pritenix.impetus.element.timer;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;

public class StepTimer extends BasicTimer {

    private boolean incrementing;
    private int startTime;
    /**
     * Change of the initial time from one round to the next.
     */
    private int step;
    /**
     * The time which the element cannot exceed in current state (boolean of <code>incrementing</code>).
     */
    private int timeLimit;

    public StepTimer() {
    }

    private StepTimer(int startTime, int timeLimit, int step, boolean incrementing, boolean work) {
        super(startTime, work);
        this.startTime = startTime;
        this.timeLimit = timeLimit;
        this.step = step;
        this.incrementing = incrementing;
    }

    public StepTimer(int startTime, int timeLimit, int step, boolean incrementing, boolean work, DefaultValues defaults) {
        super(startTime, work, defaults);
        this.startTime = startTime;
        this.timeLimit = timeLimit;
        this.step = step;
        this.incrementing = incrementing;
    }

    @Override
    public TimerState shiftTime(int round, boolean userConfirm) {
        TimerState state;
        // Unlike BasicTimer, this only checks timeLeft, so the round and last-rest rules do not
        // stop it.
        if (timeLeft > 0) {
            if (timeLeft == initialTime && manual && !userConfirm) {
                state = TimerState.WAIT_FOR_INPUT;
            } else {
                timeLeft -= ImpetusUtils.STEP_MILLIS;
                decreased = true;
                state = TimerState.OK;
            }
        } else {
            parent.notifyLog();
            state = TimerState.OUT_OF_TIME;
        }
        return state;
    }

    public int peekSteppedTime() {
        // Gives the next length without checking it against timeLimit.
        return incrementing ? initialTime + step : initialTime - step;
    }

    public boolean step() {
        boolean stepped = false;
        if (incrementing) {
            initialTime += step;
            // For example, incrementing from 30000 by 5000 with limit 40000 goes to 35000, then
            // 40000, then 45000, which returns false. In that case initialTime keeps the new
            // value, but timeLeft and decreased stay as they were.
            if (initialTime > timeLimit) return stepped;
        } else {
            initialTime -= step;
            if (initialTime < timeLimit) return stepped;
        }
        timeLeft = initialTime;
        decreased = false;
        stepped = true;
        return stepped;
    }

    @Override
    public void reset(int round, boolean lastRound) {
        // Both round and lastRound are ignored; every reset starts again from startTime.
        timeLeft = startTime;
        initialTime = startTime;
        decreased = false;
    }

    public boolean isIncrementing() {
        return incrementing;
    }

    public void setIncrementing(boolean incrementing) {
        this.incrementing = incrementing;
        if (parent != null)
            parent.initInitialTime();
        calculateLimit();
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
        timeLeft = startTime;
        initialTime = startTime;
        if (parent != null)
            parent.initInitialTime();
        calculateLimit();
        decreased = false;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        // Stored as given, with no recompute; any later change to start, step, direction or parent
        // overwrites it through calculateLimit.
        this.timeLimit = timeLimit;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
        if (parent != null)
            parent.initInitialTime();
        calculateLimit();
    }

    @Override
    public void setParent(TimerContainer parent) {
        super.setParent(parent);
        // Runs after super.setParent so that the limit reflects the new parent's maximum round.
        calculateLimit();
    }

    public int getInitialTimeForRound(int round) {
        int difference = incrementing ? ((round - 1) * step) : 0 - ((round - 1) * step);
        // Round 1 always gives startTime, and a decreasing time stops at 0. For example, start
        // 30000 with step 5000 gives 20000 in round 3 and 0 in round 8.
        return difference < 0 && startTime < Math.abs(difference) ? 0 : startTime + difference;
    }

    public int getMaxRound() {
        int maxRound;
        // Outside a Loop the timer runs for one round only.
        if (parent == null || !(parent instanceof Loop))
            maxRound = 1;
        else
            maxRound = ((Loop) parent).getMaxRound();
        return maxRound;
    }

    @Override
    public BasicTimer makeClone() {
        // Built from startTime, so the clone starts fresh whatever the progress; round conditions
        // and the parent are not copied.
        StepTimer clone = new StepTimer(startTime, timeLimit, step, incrementing, work);
        clone.setDescription(description);
        clone.setIndex(index);
        clone.setLevel(level);
        clone.setManual(manual);
        return clone;
    }

    public void calculateLimit() {
        if (parent != null) {
            // With no parent the limit is left unchanged.
            if (parent instanceof Loop) {
                Loop loop = (Loop) parent;
                timeLimit = getInitialTimeForRound(loop.getMaxRound());
            } else {
                timeLimit = getInitialTimeForRound(1);
            }
        }
    }

    public int checkLimit(int maxRound) {
        // Uses the same formula as getInitialTimeForRound but without the clamp at 0, so it can go
        // negative. For example, start 10000 decreasing by 5000 gives -5000 at maxRound 4.
        int calculated = incrementing ?
                ((maxRound - 1) * getStep()) :
                0 - ((maxRound - 1) * getStep());
        return getStartTime() + calculated;
    }

    @Override
    public Integer validate() {
        // A negative final-round time inside a Loop is reported as an Android string resource id;
        // null means valid.
        return parent instanceof Loop && checkLimit(((Loop) getParent()).getMaxRound()) < 0 ?
                R.string.str_loop_neg_time_error : null;
    }

    @Override
    public boolean runOnRound(int round) {
        return true;
    }
}
