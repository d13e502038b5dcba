/*
 * Leaf timer that counts its remaining time down by ImpetusUtils.STEP_MILLIS on each shiftTime
 * call and returns OUT_OF_TIME, with a log notice to the parent, once it has finished. A manual
 * timer waits for user confirmation before its first tick. Inside a Loop the timer can be limited
 * to, or kept out of, chosen rounds, and a rest timer in the loop's last round can be skipped.
 * Setters that change the timer's length or its conditions call the parent's initInitialTime, so
 * container totals stay current.
 */
package fi.pritenix.impetus.element.timer;

import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.AbstractTimerElement;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class BasicTimer extends AbstractTimerElement {

    public static final int TIME_MIN = 0;
    public static final int TIME_MAX = 59;

    /**
     * Halfway is only reported while at least this much time is left.
     */
    private static final int HALFWAY_MIN = 5000;
    private static final int HALFWAY_DIV = 2000;
    private static final int HALFWAY_CORR = 1000; // rounds an odd-second initial time up, e.g. 5000 to 6000

    private static final String COND_DELIM = ";";

    protected int initialTime;
    protected int timeLeft;
    protected boolean decreased = false;
    protected boolean manual = false;
    protected boolean work = true;

    // Conditioning
    private CondType cond = null;
    private Set<Integer> condRounds = new HashSet<>();

    /**
     * Leaves every time at 0 until setTimeLeft or a subclass sets it.
     */
    public BasicTimer() {}

    protected BasicTimer(int time, boolean work) {
        this.initialTime = time;
        timeLeft = time;
        this.work = work;
    }

    public BasicTimer(int time, boolean work, DefaultValues defaults) {
        this.initialTime = time;
        timeLeft = time;
        this.work = work;
        setDefaultDescription(work, defaults);
    }

    private void setDefaultDescription(boolean work, DefaultValues defaults) {
        if (work) {
            setDescription(defaults.getWorkDescription());
        } else {
            setDescription(defaults.getRestDescription());
        }
    }

    @Override
    public TimerState shiftTime(int round, boolean userConfirm) {
        TimerState state;
        // Out of time is returned when no time is left, when the round condition excludes this
        // round, or when this is a skippable last rest, and the parent's log is notified on every
        // such call.
        if (hasTimeAndShouldRun(round)) {
            if (isJustStartedAndNeedsManualConfirm(userConfirm)) {
                state = TimerState.WAIT_FOR_INPUT;
            } else {
                decreaseTime();
                state = TimerState.OK;
            }
        } else {
            parent.notifyLog();
            state = TimerState.OUT_OF_TIME;
        }
        return state;
    }

    private boolean isJustStartedAndNeedsManualConfirm(boolean userConfirm) {
        // Only applies before the first tick, while timeLeft still equals initialTime.
        return timeLeft == initialTime && manual && !userConfirm;
    }

    private void decreaseTime() {
        timeLeft -= ImpetusUtils.STEP_MILLIS;
        decreased = true;
    }

    private boolean hasTimeAndShouldRun(int round) {
        return timeLeft > 0 && runOnRound(round) && !isSkippableLastRest();
    }

    @Override
    public int getTimeLeft() {
        // A skippable last rest reports 0 so that containers step past it, while getTrueTimeLeft
        // still gives the stored value.
        return isSkippableLastRest() ? 0 : timeLeft;
    }

    private boolean isSkippableLastRest() {
        return isSkippableLastRest(isInLoopsLastRound());
    }

    private boolean isSkippableLastRest(boolean lastRound) {
        return lastRound && isInBasicPlanAndSkipRestOn() && !work;
    }

    @Override
    public int getTrueTimeLeft() {
        return timeLeft;
    }

    @Override
    public int getTimeElapsed() {
        return initialTime - getTimeLeft();
    }

    public void setTimeLeft(int timeLeft) {
        // Sets both values, so the given time becomes the timer's full length and progress starts
        // again from 0.
        this.timeLeft = timeLeft;
        initialTime = timeLeft;
        if (parent != null)
            parent.initInitialTime();
        decreased = false;
    }

    @Override
    public int getTotalTimeLeft(boolean parentCurrentRound) {
        return isSkippableLastRest() ? 0 : timeLeft;
    }

    @Override
    public int getInitialTime() {
        return initialTime;
    }

    @Override
    public boolean isHalfway() {
        boolean halfway = false;
        if (timeLeft != 0) {
            if (timeLeft >= HALFWAY_MIN) {
                float corrected = calculateCorrectedInitialForHalfway();
                // Only an exact ratio of 2 counts. For example, initial 10000 with 5000 left gives
                // true, and initial 9000 is corrected to 10000, so it is also halfway at 5000
                // left.
                if (corrected / timeLeft == 2)
                    halfway = true;
            }
        }
        return halfway;
    }

    private int calculateCorrectedInitialForHalfway() {
        return initialTime % HALFWAY_DIV == 0 ? initialTime : initialTime + HALFWAY_CORR;
    }

    @Override
    public int getPhaseProgress() {
        float initial = initialTime;
        float left = getTimeLeft();
        // For example, initial 20000 with 5000 left gives 75; a skippable last rest gives 100
        // because its time left reads as 0.
        return (int) ((initial - left) / initial * 100);
    }

    @Override
    public int getTotalProgress() {
        return getPhaseProgress();
    }

    @Override
    public void reset(int round, boolean lastRound) {
        // The round is not used here; lastRound alone decides whether a rest starts at 0 so that
        // it is skipped.
        if (isSkippableLastRest(lastRound)) {
            timeLeft = 0;
        } else {
            timeLeft = initialTime;
        }
        decreased = false;
    }

    @Override
    public boolean isPhaseWork() {
        return work;
    }

    @Override
    public PhaseData getAbsolutePhaseData() {
        return getPhaseData();
    }

    @Override
    public PhaseData getPhaseData() {
        return new PhaseData(description);
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public boolean isWork() {
        return work;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isManual() {
        return manual;
    }

    @Override
    public BasicTimer makeClone() {
        // The clone's length is this timer's current time left, so a partly run timer clones to a
        // shorter one. The parent and the decreased flag are not copied, and the round set is
        // copied into a new set.
        BasicTimer clone = new BasicTimer(timeLeft, work);
        clone.setDescription(description);
        clone.setLevel(level);
        clone.setIndex(index);
        clone.setManual(manual);

        clone.setCond(cond);
        clone.setCondRounds(new HashSet<>(condRounds));
        return clone;
    }

    @Override
    public Integer validate() {
        return null;
    }

    @Override
    public boolean hasRunCurrent() {
        return decreased;
    }

    /*
        COND PART
     */

    public void setCondRounds(Collection<Integer> condRounds) {
        // The rounds are copied, so later changes to the caller's collection do not reach this
        // timer.
        this.condRounds = new HashSet<>(condRounds);
        if (parent != null)
            parent.initInitialTime();
    }

    public void setCondRounds(Integer... condRounds) {
        setCondRounds(Arrays.asList(condRounds));
    }

    public void clearCondRounds() {
        condRounds.clear();
    }

    public Set<Integer> getCondRounds() {
        return condRounds;
    }

    @Override
    public boolean runOnRound(int round) {
        boolean runs = true;
        if (cond != null) {
            // RUN_ONLY runs only on the listed rounds and DONT_RUN runs on all the others. For
            // example, DONT_RUN with {2} gives false for round 2 and true for round 3, and with no
            // condition every round runs.
            if (cond == CondType.RUN_ONLY)
                runs = condRounds.contains(round);
            else if (condRounds.contains(round))
                runs = false;
        }
        return runs;
    }

    @Override
    public void setParent(TimerContainer parent) {
        super.setParent(parent);
        // Round conditions are dropped whenever the new parent is not a Loop, including when it is
        // null.
        if (!(parent instanceof Loop)) {
            cond = null;
            condRounds.clear();
        }
    }

    public CondType getCond() {
        return cond;
    }

    public void setCond(CondType cond) {
        this.cond = cond;
    }

    public void setCondAndRounds(String condStr) {
        // A blank or null string clears the condition type but leaves the round set as it is.
        if (condStr == null || condStr.trim().length() == 0) {
            cond = null;
        } else {
            Scanner scan = new Scanner(condStr).useDelimiter(COND_DELIM);
            // Expects a CondType name followed by ";"-separated rounds, for example "RUN_ONLY;1;3"
            // for RUN_ONLY on {1, 3}. Rounds are added to the existing set, empty entries are
            // skipped, and an unknown name or a non-numeric round throws.
            cond = CondType.valueOf(scan.next());
            while (scan.hasNext()) {
                String roundStr = scan.next();
                if (roundStr.trim().length() > 0)
                    condRounds.add(Integer.parseInt(roundStr));
            }
            if (parent != null)
                parent.initInitialTime();
        }
    }

    public String makeConditionStr() {
        String conditionStr;
        if (cond == null) {
            conditionStr = null;
        } else {
            StringBuilder builder = new StringBuilder(cond.name());
            // This is the same format that setCondAndRounds reads. The rounds come in HashSet
            // order, so their order in the string is not fixed.
            for (Integer condRound : condRounds) {
                builder.append(COND_DELIM).append(condRound);
            }
            conditionStr = builder.toString();
        }
        return conditionStr;
    }

    @Override
    public void skip(int remaining) {
        parent.notifyLog();
        // Caps the remaining time at remaining. For example, 8000 left with remaining 3000 gives
        // 3000, while 2000 left with remaining 3000 gives 0.
        if (timeLeft <= remaining)
            timeLeft = 0;
        else
            timeLeft = remaining;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    public enum CondType {
        DONT_RUN, RUN_ONLY
    }
}
