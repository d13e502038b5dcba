/*
 * Holds one logged interval: the phase it belongs to, its time, and a rep count that stays 0 until
 * setReps is called. toCsvData turns the three into one CSV row of display strings, in the column
 * order phase, time, reps.
 */
package fi.pritenix.impetus.log;

import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.PhaseData;

/**
 * The data for one interval in the list
 */
public class IntervalData {
    private PhaseData phaseData;
    private int time;
    private int reps;

    public IntervalData(PhaseData phaseData, int time) {
        this.phaseData = phaseData;
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public PhaseData getPhaseData() {
        return phaseData;
    }

    public int getReps() {
        return reps;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public String[] toCsvData() {
        return new String[] {phaseData.makeFullDataForDisplay(), ImpetusUtils.makeTimeText(time, false),
                Integer.toString(reps)};
    }
}
