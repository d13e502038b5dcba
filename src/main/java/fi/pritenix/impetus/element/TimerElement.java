package fi.pritenix.impetus.element;

import fi.pritenix.impetus.element.container.TimerContainer;

import java.util.List;

/**
 * A node of the timer tree: containers hold children, and leaves run times in milliseconds. Most
 * queries are answered for the node's current position.
 */
public interface TimerElement {
    /** One second less than one hour, in millis. */
    static final int MAX_TIME = 3599000;

    boolean runOnRound(int round);

    TimerElement makeClone();

    void setParent(TimerContainer parent);

    TimerContainer getParent();

    Long getId();

    void setId(Long id);

    boolean isPersisted();

    /**
     * Loop ignores the round passed in and uses its own round. OUT_OF_TIME from its children is
     * what makes it move to the next round.
     */
    TimerElement.TimerState shiftTime(int round, boolean allowUserInput);

    void reset(int round, boolean restart);

    void delete();

    boolean isHalfway();

    boolean hasRunCurrent();

    boolean isPhaseWork();

    String getDescription();

    int getInitialTime();

    void setDescription(String description);

    int getTimeLeft();

    /**
     * Gets time left for this phase, not just the next part as in getTimeLeft().
     * @param fromCurrentRound if true, counting starts from the current round.
     */
    int getTotalTimeLeft(boolean fromCurrentRound);

    int getTrueTimeLeft();

    int getIndex();

    void setIndex(int index);

    int getLevel();

    void setLevel(int level);

    boolean isSomeParent(TimerElement element);

    int getDepth();

    List<TimerElement> getFlatList(int depth);

    /**
     * Describes the child that is current now, even when its time is used up. getPhaseData instead
     * moves on to the next child once the time has run out.
     */
    PhaseData getAbsolutePhaseData();

    PhaseData getPhaseData();

    int getPhaseProgress();

    int getTotalProgress();

    int getTimeElapsed();

    void skip(int button);

    /*
     * @return null if no problems, otherwise a string resource id describing
     * the problem
     */
    Integer validate();

    public enum TimerState {
        OK,
        OUT_OF_TIME,
        WAIT_FOR_INPUT
    }

}
