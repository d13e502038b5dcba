/*
 * Robolectric tests of the edit tab: the simple editor's wheels, the list editor's add menu and
 * pager, the context menu, dragging rows to reorder or nest them, the checks that keep loop step
 * timers from going below zero, and the question shown while a session is on. Helpers fake finger
 * drags with hand-made MotionEvents, pick dialog items by their titles, and bring the pager
 * activity up and back by hand, taking the started intent and passing the result code back
 * themselves. Changes are checked on the plan read back from the app's store, written out by
 * flat() as description or L plus level for each element.
 */
package fi.pritenix.impetus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fi.pritenix.impetus.activity.EditPagerActivity;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.fragment.ConfirmFragment;
import fi.pritenix.impetus.fragment.EditListFragment;
import fi.pritenix.impetus.fragment.SimpleEditFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the current plan on the edit tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest extends ScreenTest {

    @Before
    public void tutorialSeen() {
        prefs.edit().putBoolean("seentutorial", true).commit();
    }

    private Fragment editTab() {
        // The fragment is looked up by the tag edit only after the looper has run the tab switch's
        // transaction.
        activity.switchToTab(1);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    /** Drags a view vertically by the given pixels, as a finger would. */
    static void drag(View view, float dy) {
        // All three events share the down time; the finger starts at x 10, y 60 in the view's
        // coordinates and negative dy moves it up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 60 + dy, 0));
    }

    @Test
    public void simpleEditorWheelChangeIsSavedAndShownOnTheTimer() {
        open(simplePlan());
        assertTrue(editTab() instanceof SimpleEditFragment);
        ListView list = (ListView) root.findViewById(R.id.simpleList);
        // The simple plan shows five rows, and row 2 is flat child 2, its work timer.
        assertEquals(5, list.getCount());
        View workRow = list.getChildAt(2);
        // Tapping rowData opens the row's wheels; the row is fetched again because the list may
        // have rebuilt its child views.
        workRow.findViewById(R.id.rowData).performClick();
        ShadowLooper.idleMainLooper();
        workRow = list.getChildAt(2);
        assertEquals(View.VISIBLE, workRow.findViewById(R.id.expandable).getVisibility());
        drag(workRow.findViewById(R.id.mins), -32);
        // The change reaches the current plan at once, before any tab switch.
        assertEquals(80000, app.getCurrentPlan().getFlatChild(2).getInitialTime());
        ShadowLooper.idleMainLooper();

        activity.switchToTab(0);
        ShadowLooper.idleMainLooper();
        // Read back from the store by id rather than from the current plan, so the new value must
        // have been saved.
        assertEquals(80000, app.getPlan(app.getCurrentPlan().getId()).getFlatChild(2).getInitialTime());
        View total = ((Spinner) root.findViewById(R.id.sub1)).getSelectedView();
        // The timer tab's total for the plan now includes the new work time.
        assertEquals("0:04:30", ((TextView) total.findViewById(R.id.timeAll)).getText().toString());
    }

    private Plan advancedPlan() {
        // Flattens to Work1 L1 Work2 Rest2: a 30 s work timer at level 1, then a two-round loop
        // holding 10 s of work and 5 s of rest.
        Plan plan = new Plan();
        plan.setDescription("Advanced");
        plan.addChild(new BasicTimer(30000, true, defaults));
        Loop loop = new Loop(2);
        plan.addChild(loop);
        loop.addChild(new BasicTimer(10000, true, defaults));
        loop.addChild(new BasicTimer(5000, false, defaults));
        return plan;
    }

    /** Opens the pager that the list editor started and returns it set up. */
    private ActivityController<EditPagerActivity> pager() {
        // Peeking leaves the start queued, so finishPager can later take it with
        // getNextStartedActivity as the request to answer.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(EditPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditPagerActivity.class, intent).setup();
    }

    private void finishPager(ActivityController<EditPagerActivity> pager, int button) {
        pager.get().getSupportActionBar().getCustomView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // A pager that refused to close, for instance on a below-zero check, stays open and no
        // result is passed back.
        if (pager.get().isFinishing()) {
            Intent request = shadowOf(activity).getNextStartedActivity();
            pager.pause().stop().destroy();
            // The pager's result code is delivered to the main activity as the answer to that
            // request, which is how the editor learns of done or discard.
            shadowOf(activity).receiveResult(request, shadowOf(pager.get()).getResultCode(), null);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listEditorAddsATimerThroughThePager() {
        Plan empty = new Plan();
        empty.setDescription("Empty");
        open(empty);
        assertTrue(editTab() instanceof EditListFragment);
        // An empty plan shows the empty view in place of rows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.add_basictimer);
        ActivityController<EditPagerActivity> pager = pager();
        drag(pager.get().findViewById(R.id.mins), -64);
        finishPager(pager, R.id.actionbar_done);

        Plan stored = app.getPlan(app.getCurrentPlan().getId());
        // One flat element of 120000 ms is stored, and the list shows one row.
        assertEquals(1, stored.getFlatSize());
        assertEquals(120000, stored.getInitialTime());
        assertEquals(1, ((ListView) root.findViewById(R.id.editList)).getCount());
    }

    @Test
    public void discardReloadsTheStoredPlan() {
        open(advancedPlan());
        editTab();
        // Adding a loop changes the current plan at once: 4 flat elements become 5 before the
        // pager closes.
        shadowOf(activity).clickMenuItem(R.id.add_loop);
        assertEquals(5, app.getCurrentPlan().getFlatSize());
        finishPager(pager(), R.id.actionbar_discard);
        // Discard brings the current plan back to the stored 4 elements, and the list shows 4
        // rows.
        assertEquals(4, app.getCurrentPlan().getFlatSize());
        assertEquals(4, ((ListView) root.findViewById(R.id.editList)).getCount());
    }

    /** Picks an item of the menu dialog on the screen by its title. */
    private static void choose(int titleId) {
        // Only the newest dialog is searched; the item is matched by its text and clicked through
        // the list so the dialog's own listener runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        String title = items.getContext().getString(titleId);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A title that is not offered fails the test.
        throw new AssertionError("no menu item " + title);
    }

    private static boolean offers(int titleId) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getContext().getString(titleId).equals(items.getAdapter().getItem(i).toString())) {
                return true;
            }
        }
        return false;
    }

    private ListView editList() {
        ListView list = (ListView) root.findViewById(R.id.editList);
        // The list has no size until it is laid out; 320 by 1000 pixels leaves room for every row,
        // so getChildAt finds each position used here.
        list.layout(0, 0, 320, 1000);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private void longPress(int row) {
        ListView list = editList();
        // Opens the context menu for that row, which shows up as the dialog that choose and offers
        // read.
        list.showContextMenuForChild(list.getChildAt(row));
        ShadowLooper.idleMainLooper();
    }

    /** Drags a row of the list editor by its icon onto another row. */
    private void dragRow(int from, int to) {
        ListView list = editList();
        View icon = list.getChildAt(from).findViewById(R.id.editRowIcon);
        View target = list.getChildAt(to);
        // The finger presses the middle of the row's icon in list coordinates, adding the icon's
        // offsets to the row's top.
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = list.getChildAt(from).getTop() + icon.getTop() + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves to the vertical middle of the target row and lifts there.
        float toY = target.getTop() + target.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    private String flat() {
        StringBuilder names = new StringBuilder();
        for (TimerElement e : app.getPlan(app.getCurrentPlan().getId()).getFlatList()) {
            // For example advancedPlan gives Work1 L1 Work2 Rest2.
            names.append(e instanceof Loop ? "L" + e.getLevel() : e.getDescription() + e.getLevel()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void deleteAndUndoPutTheElementBack() {
        open(advancedPlan());
        editTab();
        // Row 2 is Work2 inside the loop.
        longPress(2);
        choose(R.string.str_menu_delete);
        assertEquals("Work1 L1 Rest2", flat());
        assertEquals(View.VISIBLE, root.findViewById(R.id.undobar).getVisibility());
        root.findViewById(R.id.undobar_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Work1 L1 Work2 Rest2", flat());
        // Undo puts it back at its old place in the loop and hides the bar.
        assertEquals(View.GONE, root.findViewById(R.id.undobar).getVisibility());
    }

    @Test
    public void cloneAddsACopyToTheSameContainer() {
        open(advancedPlan());
        editTab();
        // Row 3 is Rest2; its copy lands right after it in the same loop.
        longPress(3);
        choose(R.string.str_menu_clone);
        assertEquals("Work1 L1 Work2 Rest2 Rest2", flat());
    }

    @Test
    public void dragMovesBeforeATimerOrIntoALoop() {
        open(advancedPlan());
        editTab();
        // Rest2 dropped on row 0 goes before Work1 at level 1, leaving the loop with only Work2.
        dragRow(3, 0);
        assertEquals("Rest1 Work1 L1 Work2", flat());
        View total = root.findViewById(R.id.totalTime);
        // Total is 5 s rest plus 30 s work plus 2 rounds of 10 s work, which is 55 s.
        assertEquals("00:55", ((TextView) total.findViewById(R.id.timeMins)).getText().toString()
                + ((TextView) total.findViewById(R.id.timeSecs)).getText());
        // Row 1 is now Work1 and row 2 is the loop; dropping onto a loop asks whether to put the
        // row inside it.
        dragRow(1, 2);
        assertTrue(offers(R.string.str_menu_child));
        choose(R.string.str_menu_child);
        assertEquals("Rest1 L1 Work2 Work2", flat());
    }

    @Test
    public void loopIsNotMovedDeeperThanTwoLevels() {
        Plan plan = advancedPlan();
        Loop inner = new Loop(2);
        ((Loop) plan.getFlatChild(1)).addChild(inner);
        inner.addChild(new BasicTimer(1000, true, defaults));
        Loop other = new Loop(2);
        plan.addChild(other);
        other.addChild(new BasicTimer(2000, true, defaults));
        open(plan);
        editTab();
        // Rows 0 to 7 as listed: row 4 is the nested loop at level 2 and row 6 the second
        // top-level loop.
        assertEquals("Work1 L1 Work2 Rest2 L2 Work3 L1 Work2", flat());
        // Putting the second loop inside the nested one would make a third loop level, so the
        // child item is not offered.
        dragRow(6, 4);
        assertFalse(offers(R.string.str_menu_child));
        choose(R.string.str_common_cancel);
        // Dropping before Work3, which sits at level 3, would nest the loop just as deep, so the
        // plan stays unchanged.
        dragRow(6, 5);
        assertEquals("Work1 L1 Work2 Rest2 L2 Work3 L1 Work2", flat());
    }

    @Test
    public void stepTimerDroppedIntoALoopBelowZeroShowsTheAlert() {
        Plan plan = advancedPlan();
        plan.addChild(new StepTimer(10000, 0, 5000, false, true, defaults));
        ((Loop) plan.getFlatChild(1)).setMaxRound(4);
        open(plan);
        editTab();
        dragRow(4, 1);
        choose(R.string.str_menu_child);
        assertTrue(shows(R.string.str_loop_neg_time_error));
    }

    private ActivityController<EditPagerActivity> openPagerAt(int row) {
        Plan plan = advancedPlan();
        ((Loop) plan.getFlatChild(1)).addChild(new StepTimer(10000, 0, 5000, false, true, defaults));
        open(plan);
        editTab();
        // Tapping a row starts the pager for that element.
        editList().performItemClick(editList().getChildAt(row), row, row);
        return pager();
    }

    @Test
    public void stepPageRejectsALastRoundBelowZero() {
        ActivityController<EditPagerActivity> pager = openPagerAt(4);
        // A large upward drag on the step seconds wheel takes the last round below zero.
        drag(pager.get().findViewById(R.id.stepSecs), -32 * 6);
        finishPager(pager, R.id.actionbar_done);
        // The refusal keeps the pager open and shows the step timer error.
        assertFalse(pager.get().isFinishing());
        assertNotNull(find(pager.get().getWindow().getDecorView(),
                app.getString(R.string.str_steptimer_neg_time_error)));
    }

    @Test
    public void pagesRestoredAfterARotationAreCheckedToo() {
        ActivityController<EditPagerActivity> pager = openPagerAt(4);
        // recreate rebuilds the pages from saved state, and the check must still run on those
        // pages.
        pager.recreate();
        drag(pager.get().findViewById(R.id.stepSecs), -32 * 6);
        finishPager(pager, R.id.actionbar_done);
        assertFalse(pager.get().isFinishing());
    }

    @Test
    public void loopPageRejectsRoundsThatTakeAStepBelowZero() {
        ActivityController<EditPagerActivity> pager = openPagerAt(1);
        // This first change is thrown away by discard, and the pager is then opened again at the
        // loop.
        drag(pager.get().findViewById(R.id.rounds), -64);
        finishPager(pager, R.id.actionbar_discard);
        editList().performItemClick(editList().getChildAt(1), 1, 1);
        pager = pager();
        PagerAdapter pages = ((ViewPager) pager.get().findViewById(R.id.edit_pager)).getAdapter();
        // Five pages are read, titled by kind, and the step timer's page reads Work.
        assertEquals("Work Loop Work Rest Work", pages.getPageTitle(0) + " " + pages.getPageTitle(1) + " "
                + pages.getPageTitle(2) + " " + pages.getPageTitle(3) + " " + pages.getPageTitle(4));
        drag(pager.get().findViewById(R.id.rounds), -64);
        finishPager(pager, R.id.actionbar_done);
        // The larger round count is refused with the loop error; only the smaller setting after it
        // is saved, leaving the loop with 3 rounds.
        assertFalse(pager.get().isFinishing());
        assertNotNull(find(pager.get().getWindow().getDecorView(),
                app.getString(R.string.str_loop_neg_time_error)));
        drag(pager.get().findViewById(R.id.rounds), 32);
        finishPager(pager, R.id.actionbar_done);
        assertEquals(3, ((Loop) app.getPlan(app.getCurrentPlan().getId()).getFlatChild(1)).getMaxRound());
    }

    @Test
    public void editTabAsksToEndARunningSession() {
        open(simplePlan());
        click(R.id.goButton);
        // While a session is on, the edit tab holds the question instead of an editor.
        assertTrue(editTab() instanceof ConfirmFragment);
        View button = find(root, app.getString(R.string.str_abandon));
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isSessionOn());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("edit") instanceof SimpleEditFragment);
    }

    @Test
    public void editorRestoredDuringASessionGivesWayToTheQuestion() {
        open(simplePlan());
        editTab();
        // The session is started directly on the app while the editor is shown, and the activity
        // is then re-created with that editor in its saved state.
        app.runTimer(null);
        deliverServiceIntents();
        screen.recreate();
        activity = screen.get();
        editTab();
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Counts the attached fragments tagged edit: the restored editor must give way, so
            // that only the question is left.
            shown += "edit".equals(fragment.getTag()) && !fragment.isDetached() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("edit") instanceof ConfirmFragment);
    }
}
