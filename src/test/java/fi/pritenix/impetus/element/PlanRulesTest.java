/*
 * Tests the plan model under Robolectric: each test builds a plan from loops and timers, resets it
 * and ticks it with shiftTime(1, …) until the result is not OK. simplePlan is the shared plan with
 * a warm-up, three work/rest rounds and a cool-down. run folds the ticks into labels such as "Work
 * 1/3 x20", so one list checks both the order and the length of every phase. One tick uses up one
 * second, as the 45 ticks for 45 s of step timer show.
 */
package fi.pritenix.impetus.element;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.TimerElement.TimerState;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The plan model's rules: ticking, stepping, manual waits, round conditions and storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

    private final DefaultValues defaults = new DefaultValues("Work", "Rest", "Warm-up", "Cool-down");

    @Before
    public void skipRestOn() {
        // skipRest is static and lastRestRunsWhenSkipRestIsOff sets it false, so turning it on
        // before each test keeps the other tests' expected times independent of run order.
        ImpetusUtils.skipRest = true;
    }

    /** Warm-up 5 s, work 20 s and rest 10 s for 3 rounds, cool-down 5 s. */
    public static Plan simplePlan(DefaultValues defaults) {
        Plan plan = new Plan();
        plan.setSimple(true);
        plan.setDescription("Simple");
        plan.init(defaults);
        // The casts rely on the flat list order warm-up, loop, work, rest, cool-down, the same
        // order the run assertion below expects.
        List<TimerElement> flat = plan.getFlatList();
        ((BasicTimer) flat.get(0)).setTimeLeft(5000);
        ((Loop) flat.get(1)).setMaxRound(3);
        ((BasicTimer) flat.get(2)).setTimeLeft(20000);
        ((BasicTimer) flat.get(3)).setTimeLeft(10000);
        ((BasicTimer) flat.get(4)).setTimeLeft(5000);
        plan.reset(1, false);
        return plan;
    }

    /** Ticks until the plan runs out, recording the phase name and round before each tick. */
    private static List<String> run(Plan plan) {
        List<String> phases = new ArrayList<String>();
        while (true) {
            PhaseData data = plan.getPhaseData();
            String phase = data.makePhaseNameForDisplay() + " " + data.makeRoundsForDisplay();
            // Any state other than OK ends the run, so a plan that reaches a manual timer stops
            // there with WAIT_FOR_INPUT. The label was read before the tick, so each tick counts
            // for the phase it used up.
            if (plan.shiftTime(1, false) != TimerState.OK) {
                return phases;
            }
            // Consecutive ticks under the same label are merged by raising the count after the
            // last x, so five warm-up ticks give the single entry "Warm-up x5".
            if (phases.isEmpty() || !phases.get(phases.size() - 1).startsWith(phase + " x")) {
                phases.add(phase + " x1");
            } else {
                String last = phases.remove(phases.size() - 1);
                int count = Integer.parseInt(last.substring(last.lastIndexOf('x') + 1));
                phases.add(phase + " x" + (count + 1));
            }
        }
    }

    @Test
    public void simplePlanSkipsTheLastRest() {
        Plan plan = simplePlan(defaults);
        // 90 s is 5 warm-up + 3 × 20 work + 2 × 10 rest + 5 cool-down; with skipRest on, the third
        // round's rest is left out.
        assertEquals(90000, plan.getInitialTime());
        List<String> phases = run(plan);
        // replaceAll folds runs of spaces before x, so a label with an empty rounds part still
        // compares as "Warm-up x5".
        assertEquals("[Warm-up x5, Work 1/3 x20, Rest 1/3 x10, Work 2/3 x20, Rest 2/3 x10, Work 3/3 x20, "
                + "Cool-down x5]", phases.toString().replaceAll(" +x", " x"));
        assertEquals(0, plan.getTotalTimeLeft(true));
    }

    @Test
    public void lastRestRunsWhenSkipRestIsOff() {
        ImpetusUtils.skipRest = false;
        Plan plan = simplePlan(defaults);
        // With skipRest off, the last 10 s rest comes back: 90000 + 10000.
        assertEquals(100000, plan.getInitialTime());
    }

    @Test
    public void stepTimerStepsEachRound() {
        Plan plan = new Plan();
        Loop loop = new Loop(3);
        plan.addChild(loop);
        loop.addChild(new StepTimer(10000, 0, 5000, true, true, defaults));
        plan.reset(1, false);
        // The time grows by the 5 s step each round, giving 10, 15 and 20 s, 45 s in all, so there
        // are 45 one-second ticks.
        assertEquals(10000 + 15000 + 20000, plan.getInitialTime());
        int ticks = 0;
        while (plan.shiftTime(1, false) == TimerState.OK) {
            ticks++;
        }
        assertEquals(45, ticks);
    }

    @Test
    public void stepTimerBelowZeroIsRejected() {
        Plan plan = new Plan();
        Loop loop = new Loop(4);
        plan.addChild(loop);
        loop.addChild(new StepTimer(10000, 0, 5000, false, true, defaults));
        // With the step going down, four rounds give 10, 5, 0 and -5 s, and validate returns
        // non-null for the negative round; three rounds stop at 0 s and pass.
        assertNotNull(plan.validate());
        loop.setMaxRound(3);
        assertNull(plan.validate());
    }

    @Test
    public void manualTimerWaitsForInput() {
        Plan plan = new Plan();
        plan.addChild(new BasicTimer(3000, true, defaults));
        BasicTimer manual = new BasicTimer(2000, true, defaults);
        manual.setManual(true);
        plan.addChild(manual);
        plan.reset(1, false);
        for (int i = 0; i < 3; i++) {
            assertEquals(TimerState.OK, plan.shiftTime(1, false));
        }
        // After the 3 s timer's three ticks the manual timer holds, and ticks passed false keep
        // returning WAIT_FOR_INPUT without using its time.
        assertEquals(TimerState.WAIT_FOR_INPUT, plan.shiftTime(1, false));
        assertEquals(TimerState.WAIT_FOR_INPUT, plan.shiftTime(1, false));
        // A tick passed true releases it and already counts as its first second, so one more OK
        // uses up the 2 s and the next tick is OUT_OF_TIME.
        assertEquals(TimerState.OK, plan.shiftTime(1, true));
        assertEquals(TimerState.OK, plan.shiftTime(1, false));
        assertEquals(TimerState.OUT_OF_TIME, plan.shiftTime(1, false));
    }

    @Test
    public void nestedLoopWithNoTimeIsPassedOver() {
        Plan plan = new Plan();
        Loop outer = new Loop(2);
        plan.addChild(outer);
        Loop inner = new Loop(2);
        outer.addChild(inner);
        inner.addChild(new BasicTimer(0, false, defaults));
        outer.addChild(new BasicTimer(2000, true, defaults));
        plan.reset(1, false);
        List<String> phases = run(plan);
        // The inner loop's only timer has 0 s, so it adds no ticks, and the last entry is the
        // outer loop's 2 s timer in round 2.
        assertEquals("Work 2/2 x2", phases.get(phases.size() - 1));
    }

    @Test
    public void roundConditionsChooseTheRounds() {
        Plan plan = new Plan();
        Loop loop = new Loop(3);
        plan.addChild(loop);
        BasicTimer only = new BasicTimer(10000, true, defaults);
        loop.addChild(only);
        BasicTimer skipped = new BasicTimer(4000, false, defaults);
        loop.addChild(skipped);
        only.setCondAndRounds("RUN_ONLY;2");
        skipped.setCondAndRounds("DONT_RUN;1;3");
        plan.reset(1, false);
        // RUN_ONLY;2 limits the 10 s timer to round 2 and DONT_RUN;1;3 drops the 4 s rest from
        // rounds 1 and 3, so only round 2 runs, 14 s in all.
        assertEquals(10000 + 4000, plan.getInitialTime());
        List<String> phases = run(plan);
        assertEquals("[Work 2/3 x10, Rest 2/3 x4]", phases.toString());
    }

    @Test
    public void planIsSavedAndReadBack() {
        ImpetusApplication app = (ImpetusApplication) RuntimeEnvironment.getApplication();
        Plan plan = simplePlan(defaults);
        List<TimerElement> flat = plan.getFlatList();
        ((BasicTimer) flat.get(2)).setManual(true);
        plan.setSummary("Three rounds");
        long id = app.savePlan(plan);
        assertEquals(id, (long) plan.getId());

        Plan read = app.getPlan(id);
        assertEquals("Simple", read.getDescription());
        assertEquals("Three rounds", read.getSummary());
        assertEquals(plan.getInitialTime(), read.getInitialTime());
        assertEquals(3, ((Loop) read.getFlatChild(1)).getMaxRound());
        assertEquals(10000, read.getFlatChild(3).getInitialTime());
        assertEquals(true, ((BasicTimer) read.getFlatChild(2)).isManual());

        read.setDescription("Renamed");
        // Saving a plan that already has an id replaces the stored plan under that id, as the
        // renamed read-back shows.
        app.savePlan(read);
        assertEquals("Renamed", app.getPlan(id).getDescription());
        app.deletePlan(id);
        assertNull(app.getPlan(id));
    }
}
