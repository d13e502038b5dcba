/*
 * Holds an ordered list of child timer elements and runs them one after another, with timerIndex
 * marking the child that is currently running. Time, progress and phase queries go to that current
 * child, and totals are summed over all children. When the current child has no time left but
 * another child follows, getTimeLeft, getPhaseData and isPhaseWork report the next child instead.
 * shiftTime moves timerIndex forward when a child runs out of time. It also keeps a soft-delete
 * and undo pair (deletedChild, undoableChild) used when elements move between trees.
 */
package fi.pritenix.impetus.element.container;

import android.util.Pair;

import fi.pritenix.impetus.element.AbstractTimerElement;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.TimerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains tree-like {@link fi.pritenix.impetus.element.TimerElement} structure.
 */
public abstract class TimerContainer extends AbstractTimerElement {

    /**
     * Kept up to date by the subclass's initInitialTime, which every structural change here calls;
     * getTotalTimeElapsed and getTotalProgress depend on it.
     */
    protected int initialTime = 0;

    protected List<TimerElement> children = new ArrayList<>();
    /**
     * Soft-deleted element is in-between an attach-operation - after removing and browsing another TimerPlan's tree - and being
     * added to current one.
     */
    protected TimerElement deletedChild; // The previous tree's element which is deleted and clones added
    protected TimerElement undoableChild; // The clone from previous tree which is added to current one
    protected int undoableIndex;
    /**
     * Index of the running child, from 0 to children.size() - 1; shiftTime only moves it forward
     * and reset sets it back to 0.
     */
    protected int timerIndex = 0;

    /**
     * Passes a log notice from a child on to this container's own parent, so a notice from a leaf
     * travels up the tree one level at a time.
     */
    public void notifyLog() {
        parent.notifyLog();
    }

    public abstract void initInitialTime();

    @Override
    public int getInitialTime() {
        return initialTime;
    }

    @Override
    public int getTimeLeft() {
        TimerElement current = getCurrentChild();
        if (current == null) return 0;

        int timeLeft;
        // In this class next is the following sibling, or null when the current child is the last
        // one, so a finished last child reports its own remaining time.
        Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
        timeLeft = current.getTimeLeft();
        if (timeLeft <= 0 && next != null) {
            timeLeft = next.first.getTimeLeft();
        }
        return timeLeft;
    }

    @Override
    public int getTimeElapsed() {
        TimerElement current = getCurrentChild();
        if (current == null) return 0;

        return current.getTimeElapsed();
    }

    @Override
    public boolean isHalfway() {
        TimerElement current = getCurrentChild();
        if (current == null) return false;

        return current.isHalfway();
    }

    @Override
    public int getTrueTimeLeft() {
        TimerElement current = getCurrentChild();
        if (current == null) return 0;

        return current.getTrueTimeLeft();
    }

    @Override
    public int getPhaseProgress() {
        TimerElement current = getCurrentChild();
        if (current == null) return 0;

        return current.getPhaseProgress();
    }

    @Override
    public int getTotalProgress() {
        float initial = getInitialTime();
        float left = getTotalTimeLeft(true);
        // The percentage of the initial time already used, for example initial 60000 and 15000
        // left gives 75. With an initial time of 0 the float division gives NaN, which the int
        // cast turns into 0.
        return (int) ((initial - left) / initial * 100);
    }

    @Override
    public int getTotalTimeLeft(boolean parentCurrentRound) {
        int timeLeft = 0;
        for (TimerElement child : children) {
            timeLeft += child.getTotalTimeLeft(parentCurrentRound);
        }
        return timeLeft;
    }

    public int getTotalTimeElapsed(boolean parentCurrentRound) {
        int timeLeft = getTotalTimeLeft(parentCurrentRound);
        // For example, an initial time of 60000 with 20000 left across all children gives 40000.
        return initialTime - timeLeft;
    }

    public boolean isPhaseChange() {
        // True at the instant the current child has used all of its phase while the container as a
        // whole still has time, which means a step to the next child is due.
        return getPhaseProgress() == 100 && hasTimeLeft();
    }

    @Override
    public TimerState shiftTime(int round, boolean userConfirm) {
        TimerState state;
        TimerElement current = getCurrentChild();
        if (current == null)
            state = TimerState.OUT_OF_TIME;
        else {
            // The tick is passed to the current child only; the other children keep their state
            // until they become current.
            state = current.shiftTime(round, userConfirm);
            if (state == TimerState.OUT_OF_TIME) {
                if (timerIndex == children.size() - 1) {
                    state = TimerState.OUT_OF_TIME;
                } else {
                    // Moves on and repeats the same call, so the tick is taken by the next child
                    // instead of being lost. For example, with children [A, B] and A out of time,
                    // timerIndex goes from 0 to 1 and B runs in this same call; zero-length
                    // children are passed over in turn.
                    timerIndex++;
                    state = shiftTime(round, userConfirm);
                }
            } else if (state == TimerState.OK) {
                state = TimerState.OK;
            } else {
                // Any child state other than OK or OUT_OF_TIME is reported upward as
                // WAIT_FOR_INPUT.
                state = TimerState.WAIT_FOR_INPUT;
            }
        }
        return state;
    }

    public boolean hasTimeLeft() {
        return getTotalTimeLeft(true) > 0;
    }

    @Override
    public PhaseData getAbsolutePhaseData() {
        TimerElement current = getCurrentChild();
        if (current == null) return PhaseData.EMPTY;

        return current.getAbsolutePhaseData();
    }

    @Override
    public PhaseData getPhaseData() {
        TimerElement current = getCurrentChild();
        if (current == null) return PhaseData.EMPTY;

        Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
        boolean useFirstRoundData = false;
        int timeLeft = current.getTimeLeft();
        if (timeLeft <= 0) {
            if (next != null) {
                // When the next pair names the very same Loop that is current, its first-round
                // data is shown rather than the data of a different child.
                if (isNextChildSameLoopAsCurrent(next, current)) {
                    useFirstRoundData = true;
                } else {
                    return next.first.getPhaseData();
                }
            }
        }
        return useFirstRoundData ? ((Loop) next.first).getPhaseDataForFirstRound() : current.getPhaseData();
    }

    private boolean isNextChildSameLoopAsCurrent(Pair<TimerElement, Integer> next, TimerElement current) {
        // Requires both identity with the current child and the Loop type, which makes the cast to
        // Loop in the callers valid.
        return next.first == current && next.first instanceof Loop;
    }

    /**
     * Gives the phase data to preview as coming up next, or null when there is nothing to preview.
     */
    public PhaseData getNextPhaseData(boolean overrideTime) {
        TimerElement current = getCurrentChild();
        if (current == null) return null;

        Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
        PhaseData nextData = null;

        if (current instanceof TimerContainer) {
            nextData = ((TimerContainer) current).getNextPhaseData(overrideTime);
            // If last child, get next round's firsted phase data
            if (nextData == null) {
                if (next != null) {
                    // When the nested container has nothing further within itself, the first child
                    // of the same loop is previewed, but only if the current child has more than
                    // 4000 true time left (or overrideTime is set) and has already ticked.
                    if (current.getTrueTimeLeft() > 4000 || overrideTime) {
                        if (current.hasRunCurrent()) {
                            if (isNextChildSameLoopAsCurrent(next, current)) {
                                nextData = (((Loop) next.first).getChildren().get(0)).getPhaseData();
                            }
                        }
                    }
                }
            }
        } else if (current.getTrueTimeLeft() > 4000 || overrideTime) {
            // For a leaf child the preview is the next sibling's data, under the same 4000 or
            // overrideTime rule, and only once the current child has ticked.
            if (hasRunCurrent()) {
                if (next != null) {
                    nextData = next.first.getPhaseData();
                }
            }
        }
        return nextData;
    }

    @Override
    public boolean isPhaseWork() {
        TimerElement current = getCurrentChild();
        // An empty container counts as a work phase.
        if (current == null) return true;

        Pair<TimerElement, Integer> next = getNextChildAndRoundItRunsOn(true);
        boolean useFirstRoundData = false;
        int timeLeft = current.getTimeLeft();
        if (timeLeft <= 0) {
            if (next != null) {
                if (isNextChildSameLoopAsCurrent(next, current)) {
                    useFirstRoundData = true;
                } else {
                    return next.first.isPhaseWork();
                }
            }
        }
        return useFirstRoundData ? ((Loop) next.first).isFirstPhaseWork() : getCurrentChild().isPhaseWork();
    }

    public void setChildren(List<TimerElement> children) {
        // The list passed in is stored as given, not copied, and every element in it is reparented
        // to this container before the initial time is recomputed.
        this.children = children;
        for (TimerElement te : children) {
            te.setParent(this);
        }
        initInitialTime();
    }

    public List<TimerElement> getChildren() {
        return children;
    }

    public int getSize() {
        return children.size();
    }

    public TimerElement getDeletedChild() {
        return deletedChild;
    }

    public void clearDeletedChild() {
        // Must follow deleteChild, because deletedChild is dereferenced here. The clone is what a
        // later undoDeleteChild puts back.
        undoableChild = deletedChild.makeClone();
        deletedChild = null;
    }

    public void addChild(int index, TimerElement child) {
        // Detaching from the old parent first keeps an element from being listed under two
        // containers, and removeChild there recomputes that parent's initial time.
        if (child.getParent() != null)
            child.getParent().removeChild(child);

        child.setParent(this);
        // An index at or beyond the end appends, so callers can pass any size.
        if (index >= children.size()) {
            children.add(child);
        } else {
            children.add(index, child);
        }
        // Any new addition drops the pending undo clone, so an earlier delete can no longer be
        // undone from this container.
        undoableChild = null;
        initInitialTime();
    }

    public void addChild(TimerElement child) {
        if (child.getParent() != null)
            child.getParent().removeChild(child);

        child.setParent(this);
        children.add(child);
        undoableChild = null;
        initInitialTime();
    }

    public int removeChild(TimerElement child) {
        // The position is read before removal, so the caller gets the child's former index, or -1
        // if it was not a child.
        int index = children.indexOf(child);
        children.remove(child);
        initInitialTime();
        return index;
    }

    public void deleteChild(TimerElement child, int index) {
        // Only records the child and its position; the element stays in the list until it is
        // removed or attached elsewhere.
        deletedChild = child;
        undoableIndex = index;
    }

    public boolean undoDeleteChild() {
        boolean result = true;
        if (undoableChild == null) {
            // With no pending undo here, child containers are searched depth-first in list order
            // and the search stops at the first one that restores an element; false means no
            // container in this subtree had anything to undo.
            for (TimerElement e : children) {
                if (e instanceof TimerContainer) {
                    boolean undone = ((TimerContainer) e).undoDeleteChild();
                    if (undone) return result;
                }
            }
            return false;
        } else {
            // addChild clears undoableChild, so each deletion can be undone once.
            addChild(undoableIndex, undoableChild);
            return result;
        }
    }

    public int getTreeCount() {
        // Counts every descendant but not this container itself. For example, a leaf plus a
        // container with three leaves gives 2 + 3 = 5.
        int count = 0;
        for (TimerElement child : children) {
            count++;
            if (child instanceof TimerContainer) {
                count += ((TimerContainer) child).getTreeCount();
            }
        }
        return count;
    }

    @Override
    public void reset(int round, boolean lastRound) {
        timerIndex = 0;
        for (TimerElement te : children) {
            // Every child is reset with lastRound false, whatever was passed in, and the round is
            // passed through unchanged.
            te.reset(round, false);
        }
    }

    @Override
    public void skip(int remaining) {
        TimerElement current = getCurrentChild();
        if (current != null) {
            // Only the running child is shortened; the children that follow keep their full time.
            current.skip(remaining);
        }
    }

    @Override
    public List<TimerElement> getFlatList(int parentLevel) {
        List<TimerElement> els = super.getFlatList(parentLevel);
        for (TimerElement child : children) {
            // Children are listed after this container, with its level as their parent level,
            // which gives a pre-order listing of the whole subtree.
            els.addAll(child.getFlatList(level));
        }
        return els;
    }

    @Override
    public Integer validate() {
        Integer integer;
        for (TimerElement te : children) {
            // Children are checked in order, and the first non-null error code is returned.
            integer = te.validate();
            if (integer != null) return integer;
        }
        return null;
    }

    @Override
    public boolean hasRunCurrent() {
        TimerElement current = getCurrentChild();
        return current != null ? current.hasRunCurrent() : false;
    }

    @Override
    public int getDepth() {
        int childDepth = 0;
        for (TimerElement e : children) {
            // Takes the deepest child, with leaves counting 0. Example: two child containers that
            // hold only leaves give 1 + 1 = 2.
            childDepth = Math.max(childDepth, e.getDepth());
        }
        return childDepth + 1;
    }

    protected TimerElement getCurrentChild() {
        // Returns null for an empty container; otherwise timerIndex must be within range.
        return children.isEmpty() ? null : children.get(timerIndex);
    }

    /**
     * The rounds when next children runs on is not always next round.
     *
     * @return pair, where first is child and second is round
     */
    public Pair<TimerElement, Integer> getNextChildAndRoundItRunsOn(boolean checkNextRound) {
        // Round -1 in the pair means no specific round is attached to the next child in this
        // implementation.
        return timerIndex < children.size() - 1 ?
                new Pair<>(children.get(timerIndex + 1), -1) : null;
    }


    public boolean isEmpty() {
        return children.isEmpty();
    }
}
