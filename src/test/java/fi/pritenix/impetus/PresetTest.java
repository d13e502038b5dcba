/*
 * Tests the main screen's preset menu: new basic and advanced presets, presets from a template,
 * opening and deleting, renaming, copying, pinned shortcuts, remembering the last plan, and the
 * confirmation shown while a session runs. prompt idles the main looper and returns the latest
 * AlertDialog. name fills that dialog's preset_name field and presses OK. Results are read from
 * the app's current plan, the stored plans and the action bar.
 */
package fi.pritenix.impetus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.Button;
import android.widget.EditText;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ListView;

import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.activity.PlanListActivity;
import fi.pritenix.impetus.activity.TemplateListActivity;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.fragment.SimpleEditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Presets from the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetTest extends ScreenTest {

    /**
     * Idling first lets a dialog posted by a menu click appear before it is fetched.
     */
    private AlertDialog prompt() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int which) {
        // Idles after the click so the dialog's result, such as a new plan or a following dialog,
        // is in place before the test reads it.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a name into the shown name prompt and presses OK. */
    private void name(String name) {
        AlertDialog dialog = prompt();
        ((EditText) dialog.findViewById(R.id.preset_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * OK stays disabled for empty and blank names. A basic preset is simple, has a Loop at flat
     * index 1, is stored with 5 flat elements and opens SimpleEditFragment under the tag "edit".
     */
    @Test
    public void newBasicPresetIsSavedAndEdited() {
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.new_plan_basic);
        // The same button object is checked again after the text changes, so OK must follow the
        // text as it is typed.
        Button ok = prompt().getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((EditText) prompt().findViewById(R.id.preset_name)).setText("   ");
        assertFalse(ok.isEnabled());
        name("Morning");
        Plan plan = app.getCurrentPlan();
        assertEquals("Morning", plan.getDescription());
        assertEquals("Morning", activity.getSupportActionBar().getTitle());
        assertTrue(plan.isSimple());
        assertTrue(plan.getFlatChild(1) instanceof Loop);
        assertEquals(5, app.getPlan(plan.getId()).getFlatSize());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("edit") instanceof SimpleEditFragment);
    }

    @Test
    public void newAdvancedPresetIsEmpty() {
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.new_plan_advanced);
        name("Free");
        assertFalse(app.getCurrentPlan().isSimple());
        assertTrue(app.getCurrentPlan().isEmpty());
    }

    /**
     * The template list shows 10 rows, and row 5 shows an icon. Choosing row 5 and naming it
     * finishes the list. Then the main screen must hold a 2-element plan "Steps" with navigation
     * index 1.
     */
    @Test
    public void templateMakesTheNewPreset() {
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.new_plan_advanced_temp);
        Intent request = shadowOf(activity).getNextStartedActivity();
        ActivityController<TemplateListActivity> templates =
                Robolectric.buildActivity(TemplateListActivity.class, request).setup();
        ListView list = (ListView) templates.get().findViewById(R.id.templatelist);
        assertEquals(10, list.getCount());
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.templateIcon).getVisibility());
        list.performItemClick(list.getChildAt(5), 5, list.getItemIdAtPosition(5));
        name("Steps");
        assertTrue(templates.get().isFinishing());
        // The two controllers are not linked, so the template screen's result code is handed to
        // the main activity by hand. The pause and resume that follow let the main screen apply
        // it.
        shadowOf(activity).receiveResult(request, shadowOf(templates.get()).getResultCode(), null);
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Steps", app.getCurrentPlan().getDescription());
        assertEquals(2, app.getCurrentPlan().getFlatSize());
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void openLoadsAPlanAndDeletingTheCurrentOneLeavesAFreshPreset() {
        Plan other = simplePlan();
        other.setDescription("Other");
        app.savePlan(other);
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.open_plan);
        PlanListActivity plans = Robolectric.buildActivity(PlanListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The plan list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) plans.findViewById(android.R.id.content)).getChildAt(0);
        int count = list.getCount();
        list.performItemClick(null, row(list, "Other"), 0);
        assertTrue(plans.isFinishing());
        assertEquals("Other", app.getCurrentPlan().getDescription());
        long current = app.getCurrentPlan().getId();

        // Long-clicking the row of the current plan and confirming deletes it. A fresh simple "New
        // preset" with a new id then takes its place, so the plan count ends where it started.
        int otherRow = row(list, "Other");
        list.getOnItemLongClickListener().onItemLongClick(list, null, otherRow, 0);
        press(prompt(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getCurrentPlan().isSimple());
        assertEquals("New preset", app.getCurrentPlan().getDescription());
        assertNotEquals(current, (long) app.getCurrentPlan().getId());
        assertEquals(count, app.getPlans().size());
        assertNull(app.getPlan(current));
    }

    /**
     * The rename prompt is prefilled with both the description and the summary. Confirming updates
     * the action bar title and the stored description.
     */
    @Test
    public void renameIsPrefilledAndShownInTheActionBar() {
        Plan plan = simplePlan();
        plan.setSummary("Intervals");
        open(plan);
        shadowOf(activity).clickMenuItem(R.id.rename_plan);
        assertEquals("Simple", ((EditText) prompt().findViewById(R.id.preset_name)).getText().toString());
        assertEquals("Intervals", ((EditText) prompt().findViewById(R.id.preset_summary)).getText().toString());
        name("Evening");
        assertEquals("Evening", activity.getSupportActionBar().getTitle());
        assertEquals("Evening", app.getPlan(plan.getId()).getDescription());
    }

    /**
     * The copy gets a new id, becomes current and keeps the original's initial time. The original
     * stays stored unchanged, and a note about the copy is shown.
     */
    @Test
    public void copyBecomesCurrentAndKeepsTheOriginal() {
        open(simplePlan());
        long original = app.getCurrentPlan().getId();
        shadowOf(activity).clickMenuItem(R.id.copy_plan);
        name("Copy");
        assertNotEquals(original, (long) app.getCurrentPlan().getId());
        assertEquals("Copy", app.getCurrentPlan().getDescription());
        assertEquals("Simple", app.getPlan(original).getDescription());
        assertEquals(app.getPlan(original).getInitialTime(), app.getCurrentPlan().getInitialTime());
        assertTrue(shows(R.string.str_preset_copy_note));
    }

    /**
     * The timer fragment's onPrepareOptionsMenu shows the shortcut item only while the current
     * plan has an id. A created shortcut is pinned with the plan description as label. Launching
     * MainActivity with its intent after switching plans loads that plan again.
     */
    @Test
    public void shortcutIsOfferedForASavedPlanAndOpensIt() {
        open(simplePlan());
        Menu menu = new PopupMenu(activity, root).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.getSupportFragmentManager().findFragmentByTag("timer").onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.create_shortcut).isVisible());
        app.getCurrentPlan().setId(null);
        activity.getSupportFragmentManager().findFragmentByTag("timer").onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.create_shortcut).isVisible());

        Plan saved = simplePlan();
        saved.setDescription("Pinned");
        open(saved);
        shadowOf(activity).clickMenuItem(R.id.create_shortcut);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Pinned", pinned.get(0).getShortLabel().toString());

        // Switches the current plan away, so the shortcut launch itself has to bring "Pinned"
        // back.
        app.loadPlanToCurrent(1, true);
        closeScreen();
        screen = Robolectric.buildActivity(MainActivity.class, pinned.get(0).getIntent()).setup();
        assertEquals("Pinned", app.getCurrentPlan().getDescription());
        assertEquals("Pinned", screen.get().getSupportActionBar().getTitle());
    }

    /**
     * Closing the screen stores the current plan's id under "lastPlan".
     */
    @Test
    public void planInUseIsRememberedForTheNextStart() {
        Plan plan = simplePlan();
        open(plan);
        closeScreen();
        assertEquals((long) plan.getId(), prefs.getLong("lastPlan", -1));
    }

    /**
     * While a session runs, new-basic asks first. Cancelling keeps the session, and accepting
     * stops it and goes on to the name prompt.
     */
    @Test
    public void leavingARunningSessionAsksFirst() {
        open(simplePlan());
        click(R.id.goButton);
        shadowOf(activity).clickMenuItem(R.id.new_plan_basic);
        AlertDialog confirm = prompt();
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.isSessionOn());
        // The latest dialog is still the confirmation, so cancelling opened no name prompt.
        assertEquals(confirm, ShadowDialog.getLatestDialog());

        shadowOf(activity).clickMenuItem(R.id.new_plan_basic);
        press(prompt(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isSessionOn());
        assertNotNull(prompt().findViewById(R.id.preset_name));
    }
}
