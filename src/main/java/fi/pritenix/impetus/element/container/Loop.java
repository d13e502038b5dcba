/*
 * Repeats its children for maxRound rounds, tracks the round that is running, and sums the
 * children's times into initialTime round by round. Each round leaves out BasicTimers that do not
 * run on it, and StepTimers contribute a per-round time. On the last round, non-work children are
 * also left out when isInBasicPlanAndSkipRestOn() is true. shiftTime advances the current child
 * through the superclass; when a round runs out, it steps the StepTimers, resets the other
 * children and moves to the next round. The lookahead in getNextChildAndRoundItRunsOn feeds
 * getTimeLeft, the phase data and isPhaseWork, which all preview the next child once the current
 * one has no time left.
 */
package fi.pritenix.impetus.element.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

/**
 * TimerContainer that repeats its children.
 */
public class Loop extends TimerContainer {
    public static final int MAX_ROUNDS = 100;
    public static final int MIN_ROUNDS = 1;

    private int maxRound = 1;
    /**
     * 1-based round now running; reset puts it back to 1, and shiftTime increments it only after
     * step succeeds.
     */
    private int currentRound = 1;

    public Loop() {
    }

    public Loop(int maxRound) {
        this.maxRound = maxRound;
    }

    /**
     * Changing the round count changes the summed time, so the total is recomputed here and pushed
     * up to the parent.
     */
    public void setMaxRound(int maxRound) {
        this.maxRound = maxRound;
        initInitialTime();
        if (parent != null) {
            parent.initInitialTime();
        }
    }

    public int getMaxRound() {
        return maxRound;
    }

    @Override
    public int getTimeLeft() {
        TimerElement current = getCurrentChild();
        int timeLeft;
        if (current == null) {
            timeLeft = 0;
        }
        else {
            Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
            timeLeft = current.getTimeLeft();
            // Once the current child is used up, this reports the time of whatever runs next
            // instead of zero. A StepTimer that opens the round shows its next stepped value and a
            // nested Loop shows its first-round time. The value is 0 when the final rest will be
            // skipped or when the current BasicTimer does not run this round.
            if (timeLeft <= 0 && next != null) {
                if (next.first instanceof StepTimer &&
                        children.indexOf(next.first) == 0) {
                    timeLeft = ((StepTimer) next.first).peekSteppedTime();
                }
                else if (next.first instanceof Loop) {
                    timeLeft = ((Loop) next.first).getTimeLeftForFirstRound();
                }
                else if (currentRound == maxRound && isInBasicPlanAndSkipRestOn()
                        && !next.first.isPhaseWork()) {
                    //When we get to the last round, don't add final rest if
                    //we are in a BasicPlan and skipFinalRest is on.
                    timeLeft = 0;
                }
                else if (current instanceof BasicTimer &&
                        !((BasicTimer) current).runOnRound(currentRound)) {
                    //The current basic timer doesn't run on this round.
                    timeLeft = 0;
                }
                else {
                    timeLeft = next.first.getInitialTime();
                }
            }
        }
        return timeLeft;
    }
    /**
     * Gets time left for this phase, not just the next part as in getTimeLeft().
     * Or in other words, if timeLeft returns time left in round, this returns
     * time in round * rounds left.
     *
     * @param countCurrentRound
     * if true, counting starts from the current round with only its remaining time.
     * If false, the full time of every round is counted.
     */
    @Override
    public int getTotalTimeLeft(boolean countCurrentRound) {
        int totalTimeLeft = 0;

        // Rounds run from 1 to maxRound inclusive. Example: maxRound 4, currentRound 2 and
        // countCurrentRound true sum rounds 2, 3 and 4, and round 2 uses only what its children
        // have left.
        for (int i = (countCurrentRound ? currentRound : 1); i < maxRound + 1; i++) {
            int timeForRound = getTotalTimeLeftForRound(i, countCurrentRound);
            totalTimeLeft += timeForRound;
        }
        return totalTimeLeft;
    }

    @Override
    public PhaseData getAbsolutePhaseData() {
        // An empty loop has no phase; otherwise the child's data gets this loop's round count,
        // which lands in the parent slot if the child already set one.
        return children.isEmpty() ? PhaseData.EMPTY : doGetAbsolutePhaseData()
            .setCurrentMaxRound(maxRound);
    }

    @Override
    public PhaseData getPhaseData() {
        return children.isEmpty() ? PhaseData.EMPTY : doGetPhaseData()
            .setCurrentMaxRound(maxRound);
    }

    /**
     * Chooses which child's data to show: the current child while it still has time, otherwise
     * whatever the lookahead says runs next.
     */
    private PhaseData doGetPhaseData() {
        TimerElement current = getCurrentChild();
        PhaseData data;
        if (current == null) {
            data = PhaseData.EMPTY;
        }
        else {
            Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
            // A child that does not run on this round shows the next child that does, unless
            // nothing follows it.
            if (current.runOnRound(currentRound) || next == null) {
                int timeLeft = current.getTrueTimeLeft();
                if (timeLeft <= 0 && next != null) {
                    //The current child has run out of time.
                    if (current instanceof Loop && (!((Loop) current).isLastRound() ||
                        ((Loop) current).getNextChildAndRoundItRunsOn(false) != null)) {
                        // A nested loop with rounds or children still to go keeps its own data,
                        // and this loop's round goes into the parent slot.
                        data = current.getPhaseData().setParentRound(currentRound);
                    }
                    else if (next.first == current && next.first instanceof Loop) {
                        // The next child is this same nested loop starting over, so its
                        // first-round data is shown rather than its finished state.
                        data = ((Loop) next.first).getPhaseDataForFirstRound();
                    }
                    else {
                        data = next.first.getPhaseData().setCurrentRound(next.second);
                    }
                }
                else {
                    return current.getPhaseData().setCurrentRound(currentRound);
                }
            }
            else {
                return next.first.getPhaseData().setCurrentRound(next.second);
            }
        }
        return data;
    }

    private PhaseData doGetAbsolutePhaseData() {
        TimerElement current = getCurrentChild();
        // Example: the outer loop is on round 2 of 5 and the inner loop on 3 of 4. The inner loop
        // has already filled 3/4, so the outer loop's setCurrentRound(2) and setCurrentMaxRound(5)
        // land in the parent slot, giving "name 3/4 2/5".
        return current == null ? PhaseData.EMPTY : current.getAbsolutePhaseData()
            .setCurrentRound(currentRound);
    }

    @Override
    public TimerElement.TimerState shiftTime(int round, boolean userConfirm) {
        TimerElement.TimerState state;
        // A loop with no summed time ends at once.
        if (initialTime == 0) {
            state = TimerElement.TimerState.OUT_OF_TIME;
        }
        else if (currentRound > maxRound) {
            state = TimerElement.TimerState.OUT_OF_TIME;
        }
        else if ((state = super.shiftTime(currentRound, userConfirm)) == TimerElement.TimerState.OK) {
            state = TimerElement.TimerState.OK;
        }
        else if (state == TimerElement.TimerState.WAIT_FOR_INPUT) {
            state = TimerElement.TimerState.WAIT_FOR_INPUT;
        }
        else {
            // The children are used up for this round, so the loop tries to enter the next one;
            // lastRound tells children whether that round is the final one. Example: maxRound 3
            // and currentRound 2 call step(3, true).
            boolean stepped = step(currentRound + 1, currentRound == maxRound - 1);
            if (!stepped) {
                state = TimerElement.TimerState.OUT_OF_TIME;
            }
            else {
                currentRound++;
                // Recurses so that the first child of the new round starts using time in the same
                // call.
                state = shiftTime(currentRound, userConfirm);
            }
        }
        return state;
    }

    @Override
    public void reset(int round, boolean restart) {
        // Rounds restart at 1, and children are reset with restart false whatever the caller
        // passed.
        currentRound = 1;
        super.reset(round, false);
    }

    @Override
    public void initInitialTime() {
        // Example: maxRound 3, work 30000 and rest 10000 with skip-rest on in a basic plan give 3
        // × 30000 + 2 × 10000 = 110000.
        initialTime = 0;
        for (int round = 1; round < maxRound + 1; ++round) {
            initOneRound(round);
        }
        if (parent != null) {
            parent.initInitialTime();
        }
    }

    private void initOneRound(int round) {
        for (TimerElement te : children) {
            if (te instanceof StepTimer) {
                initFromStepTimer(round, te);
            }
            else if (!isSkippableLastRest(round, te) &&
                    !isSkippableBasicTimer(round, te)) {
                initialTime += te.getInitialTime();
            }
        }
    }

    private boolean isSkippableBasicTimer(int round, TimerElement te) {
        return (te instanceof BasicTimer &&
                !((BasicTimer) te).runOnRound(round));
    }

    /**
     * Only non-work children on the final round are skipped, and only when
     * isInBasicPlanAndSkipRestOn() is true.
     */
    private boolean isSkippableLastRest(int round, TimerElement te) {
        return round == maxRound && isInBasicPlanAndSkipRestOn() && !te.isPhaseWork();
    }

    private void initFromStepTimer(int round, TimerElement te) {
        StepTimer step = (StepTimer) te;
        initialTime += step.getInitialTimeForRound(round);
    }

    @Override
    public int getInitialTime() {
        return initialTime;
    }

    @Override
    public Loop makeClone() {
        // The clone starts at round 1 because the constructor leaves currentRound at 1, and its
        // children are deep clones.
        Loop clone = new Loop(maxRound);
        clone.setDescription(description);
        clone.setLevel(level);
        clone.setIndex(index);
        for (TimerElement child : children) {
            TimerElement childClone = child.makeClone();
            clone.addChild(childClone);
        }
        return clone;
    }

    @Override
    public Pair<TimerElement, Integer> getNextChildAndRoundItRunsOn(boolean checkNextRound) {
        // Search order: the remaining children of this round, then the next rounds from index 0.
        // After the last round it wraps to round 1 only while a parent Loop is not on its last
        // round and this loop has time. Children with zero time are never returned.
        return getNextChildAndRoundItRunsOn(timerIndex + 1, currentRound, checkNextRound);
    }

    /**
     * Example: maxRound 2, children [work, rest], positioned on rest in round 1. Index 2 is past
     * the end, so the method recurses with (0, 2) and returns (work, 2). With checkNextRound false
     * it returns null instead. An empty loop always gives null.
     */
    public Pair<TimerElement, Integer> getNextChildAndRoundItRunsOn(int nextIndex, int round,
            boolean checkNextRound) {
        Pair<TimerElement, Integer> pair = null;
        if (!children.isEmpty()) {
            if (nextIndex < children.size()) {
                for (int index = nextIndex; index < children.size(); index++) {
                    TimerElement next = children.get(index);
                    // Children with zero time are skipped, so the lookahead never lands on a phase
                    // that would end immediately.
                    if (next.getInitialTime() > 0 && next.runOnRound(round)) {
                        return new Pair<TimerElement, Integer>(next, round);
                    }
                }
            }

            if (checkNextRound) {
                if (round < maxRound) {
                    pair = getNextChildAndRoundItRunsOn(0, round + 1, checkNextRound);
                }
                else if (parentLoopWillStillRunThis() && getInitialTime() > 0) {
                    pair = getNextChildAndRoundItRunsOn(0, 1, checkNextRound);
                }
            }
        }
        return pair;
    }

    private boolean parentLoopWillStillRunThis() {
        // A Plan or any other non-Loop parent never repeats this loop, so the result stays false.
        boolean result = false;
        if (parent instanceof Loop) {
            Loop loop = (Loop) parent;
            if (!loop.isLastRound()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Makes StepTimers step and resets all other children.
     */
    private boolean step(int round, boolean lastRound) {
        // Returns false when round would pass maxRound or when any StepTimer refuses to step. The
        // && short-circuit means later StepTimers are not stepped once one refuses, while the
        // other children are still reset and timerIndex goes back to the first child.
        boolean stepped = false;
        if (round <= maxRound) {
            stepped = true;
            timerIndex = 0;
            for (TimerElement te : children) {
                if (te instanceof StepTimer) {
                    if (stepped && ((StepTimer) te).step()) {
                        stepped = true;
                    }
                    else {
                        //A StepTimer could not step any further.
                        stepped = false;
                    }
                }
                else {
                    te.reset(round, lastRound);
                }
            }
        }
        return stepped;
    }

    private int getTotalTimeLeftForRound(int round, boolean current) {
        // Rounds other than the current one count the full time of every child that will run, and
        // a nested Loop counts all its rounds. Children that are neither StepTimer nor Loop are
        // cast to BasicTimer.
        int totalTime;
        if (round == currentRound && current) {
            totalTime = getCurrentTotalTimeLeft(true);
        }
        else {
            totalTime = 0;
            for(TimerElement te : children) {
                if (te instanceof StepTimer) {
                    totalTime += ((StepTimer) te).getInitialTimeForRound(round);
                }
                else if (te instanceof Loop) {
                    totalTime += te.getTotalTimeLeft(false);
                }
                else {
                    if (!isSkippableLastRest(round, te) &&
                            ((BasicTimer) te).runOnRound(round)) {
                        totalTime += te.getInitialTime();
                    }
                }
            }
        }
        return totalTime;
    }
    private int getCurrentTotalTimeLeft(boolean current) {
        // Sums what each child has left, skipping BasicTimers that do not run on the current
        // round, and passes the current flag on to each child.
        int timeLeft = 0;
        for (TimerElement bt : children) {
            if (!(bt instanceof BasicTimer) || ((BasicTimer) bt).runOnRound(currentRound)) {
                timeLeft += bt.getTotalTimeLeft(current);
            }
        }
        return timeLeft;
    }

    public int getTimeLeftForFirstRound() {
        // Requires at least one child, since children.get(0) throws on an empty list; a leading
        // nested Loop recurses into its own first child.
        TimerElement first = children.get(0);
        return first != null ?
            (first instanceof Loop ? ((Loop) first).getTimeLeftForFirstRound() :
            first instanceof StepTimer ? ((StepTimer) first).getInitialTimeForRound(1) :
            !((BasicTimer) first).runOnRound(1) ? 0 : first.getInitialTime()) : 0;
    }

    public PhaseData getPhaseDataForFirstRound() {
        // Unlike getShortPhaseDataForFirstRound, this skips children with no time or that do not
        // run on round 1.
        Pair<TimerElement, Integer> first = getNextChildAndRoundItRunsOn(0, 1, true);
        return first != null ? first.first.getPhaseData().setCurrentRound(1) : PhaseData.EMPTY;
    }

    public PhaseData getShortPhaseDataForFirstRound() {
        TimerElement first = children.get(0);
        return first != null ? first.getPhaseData().setCurrentRound(1) : PhaseData.EMPTY;
    }

    @Override
    public boolean isPhaseWork() {
        // Defaults to work when there is no current child. The branches mirror doGetPhaseData, so
        // the reported phase type matches the phase being shown.
        boolean result = true;
        Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
        TimerElement current = getCurrentChild();
        if (current != null) {
            if (current.runOnRound(currentRound) || next == null) {
                int timeLeft = current.getTrueTimeLeft();
                if (timeLeft <= 0 && next != null) {
                    //The current child has run out of time.
                    if (current instanceof Loop && (!((Loop) current).isLastRound() ||
                        ((Loop) current).getNextChildAndRoundItRunsOn(false) != null)) {
                        result = current.isPhaseWork();
                    }
                    else if (next.first == current && next.first instanceof Loop) {
                        result = ((Loop) next.first).isFirstPhaseWork();
                    }
                    else {
                        result = next.first.isPhaseWork();
                    }
                }
                else {
                    result = getCurrentChild().isPhaseWork();
                }
            }
            else {
                result = next.first.isPhaseWork();
            }
        }
        return result;
    }

    public boolean isFirstPhaseWork() {
        boolean result = false;
        //If the first child doesn't run on this round, use the next one
        //that does.
        TimerElement first = children.get(0);
        if (first != null) {
            // Checks the first child against the current round; if it does not run then, the
            // method falls back to the next runnable child after the current position.
            if (first.runOnRound(currentRound)) {
                result = first.isPhaseWork();
            }
            else {
                Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
                if (next != null) {
                    result = next.first.isPhaseWork();
                }
            }
        }
        return result;
    }

    public boolean isLastRound() {
        return currentRound == maxRound;
    }

    @Override
    public boolean runOnRound(int round) {
        return true;
    }

    @Override
    public void setParent(TimerContainer parent) {
        super.setParent(parent);
        // Recomputes the total once attached, and initInitialTime then passes it up to the new
        // parent.
        initInitialTime();
    }

    public void setSimpleData(Context context) {
        for (TimerElement elem : children) {
            if (elem instanceof BasicTimer) {
                // BasicTimers get the work or rest text from the default SharedPreferences,
                // falling back to the app's string resources when the key is absent. Other child
                // types keep their descriptions.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (elem.isPhaseWork()) {
                    elem.setDescription(prefs.getString(ImpetusPrefs.WORKTEXT,
                            context.getResources().getString(R.string.str_work)));
                }
                else {
                    elem.setDescription(prefs.getString(ImpetusPrefs.RESTTEXT,
                            context.getResources().getString(R.string.str_rest)));
                }
            }
        }
    }

}
