/*
 * Tests that presets survive a round trip through XML: export from the export list screen, import
 * of a file picked in the file explorer, and import of a file the main screen is asked to view.
 * Each check compares plans by the one-line fingerprint from shape(). That fingerprint covers the
 * description, summary and every flattened element's level, description, time and type-specific
 * fields. Four of the six tests first call FullVersion.install so the paid menu items work. The
 * reminder test leaves it out, so the export item shows the upgrade reminder instead. press and
 * typeFileName drive the latest AlertDialog, idling the main looper around each click.
 */
package fi.pritenix.impetus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import fi.pritenix.impetus.activity.ExportListActivity;
import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.activity.FileExplorerActivity;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.xml.parser.ImpetusParser;
import fi.pritenix.impetus.xml.writer.ImpetusWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export to a file, import from storage and from a file opened with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest extends ScreenTest {

    /**
     * Builds a plan that nests containers two deep and holds each element kind shape() tells
     * apart. It has a top-level work timer and an outer Loop of 3 rounds. That loop holds a timer
     * with a condition, a StepTimer and an inner Loop of 2 whose only child is a manual timer.
     */
    private Plan richPlan() {
        Plan plan = new Plan();
        plan.setDescription("Rich");
        plan.setSummary("Loops and steps");
        plan.addChild(new BasicTimer(60000, true, defaults));
        Loop outer = new Loop(3);
        outer.setDescription("Sets");
        plan.addChild(outer);
        BasicTimer marked = new BasicTimer(20000, true, defaults);
        outer.addChild(marked);
        // The condition string comes back out through makeConditionStr in shape(), so a condition
        // lost in export or import changes the fingerprint.
        marked.setCondAndRounds("RUN_ONLY;1;3");
        outer.addChild(new StepTimer(30000, 0, 5000, false, false, defaults));
        Loop inner = new Loop(2);
        outer.addChild(inner);
        BasicTimer manual = new BasicTimer(7000, false, defaults);
        manual.setManual(true);
        inner.addChild(manual);
        return plan;
    }

    /**
     * Starts with description/summary, then appends, for each element of getFlatList, a space, the
     * level, the description, ':' and the initial time. A Loop adds 'x' and its max rounds. A
     * StepTimer adds '+' or '-' and its step. Anything else adds 'w' or 'r', then 'm' when manual,
     * then any condition string. For example, a Loop described "Sets" at level 1 with 3 rounds and
     * initial time T gives " 1SetsxTx3" without the first x, that is " 1Sets:Tx3".
     */
    private static String shape(Plan plan) {
        StringBuilder s = new StringBuilder(plan.getDescription() + "/" + plan.getSummary());
        for (fi.pritenix.impetus.element.TimerElement e : plan.getFlatList()) {
            s.append(' ').append(e.getLevel()).append(e.getDescription()).append(':').append(e.getInitialTime());
            if (e instanceof Loop) {
                s.append('x').append(((Loop) e).getMaxRound());
            } else if (e instanceof StepTimer) {
                s.append(((StepTimer) e).isIncrementing() ? '+' : '-').append(((StepTimer) e).getStep());
            } else {
                // Every element that is neither a Loop nor a StepTimer is cast to BasicTimer here.
                s.append(((BasicTimer) e).isWork() ? 'w' : 'r').append(((BasicTimer) e).isManual() ? "m" : "")
                        .append(((BasicTimer) e).makeConditionStr() == null ? "" : ((BasicTimer) e).makeConditionStr());
            }
        }
        return s.toString();
    }

    /**
     * Idling first lets a dialog posted to the main looper be shown before getLatestDialog reads
     * it. Idling afterwards runs whatever the button click queued.
     */
    private void press(int which) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Grants write permission, then picks the export menu item and checks that the started intent
     * targets ExportListActivity. The screen is built from that same intent so any extras it
     * carries reach the new activity.
     */
    private ActivityController<ExportListActivity> exportScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.exp);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExportListActivity.class, intent).setup();
    }

    /**
     * Fills the filename field of the dialog that the export button opened, then confirms it
     * through press.
     */
    private void typeFileName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Exports both saved plans to impetus/mine.xml, deletes every plan, then imports the file
     * again and expects both fingerprints back in saved order. expected is read through
     * app.getPlan after saving, so it reflects what storage keeps rather than the builder object.
     */
    @Test
    public void exportedPlansImportBackFromStorage() {
        FullVersion.install(app);
        Plan rich = richPlan();
        app.savePlan(rich);
        String expected = shape(app.getPlan(rich.getId()));
        open(simplePlan());
        String simple = shape(app.getCurrentPlan());

        ExportListActivity export = exportScreen().get();
        // With nothing chosen, export is disabled. One click of the toggle enables it, and the
        // import count of 2 later shows that both plans went into the file.
        assertFalse(export.findViewById(R.id.exportButton).isEnabled());
        export.findViewById(R.id.toggleButton).performClick();
        assertTrue(export.findViewById(R.id.exportButton).isEnabled());
        export.findViewById(R.id.exportButton).performClick();
        typeFileName("mine");
        // Confirming the name writes the file and also starts a share intent. Its attachment is a
        // content URI under the app's own provider authority, not a file URI.
        Intent send = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("fi.pritenix.impetus.provider", uri.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), "impetus/mine.xml");
        assertTrue(file.exists());

        // Removing every plan makes the imported count and list positions 0 and 1 depend only on
        // the file.
        for (Plan plan : app.getPlans()) {
            app.deletePlan(plan.getId());
        }
        shadowOf(activity).clickMenuItem(R.id.imp_sd);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView files = (ListView) explorer.findViewById(R.id.fileList);
        // The explorer's first listing holds the impetus/ folder row; clicking it enters the
        // folder so that mine.xml becomes a row.
        int dir = row(files, "impetus/");
        files.performItemClick(null, dir, 0);
        files.performItemClick(null, row(files, "mine.xml"), 0);
        // Idling lets the import finish and show its result dialog, whose text carries the count
        // of imported plans.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows(app.getString(R.string.str_import_done, 2)));
        List<Plan> imported = app.getPlans();
        assertEquals(expected, shape(imported.get(0)));
        assertEquals(simple, shape(imported.get(1)));
    }

    /**
     * A name containing '/' must show the invalid-name message, and an empty name must start
     * nothing and write no impetus/.xml.
     */
    @Test
    public void fileNameWithIllegalCharacterIsRefused() {
        FullVersion.install(app);
        open(simplePlan());
        ExportListActivity export = exportScreen().get();
        export.findViewById(R.id.toggleButton).performClick();
        export.findViewById(R.id.exportButton).performClick();
        typeFileName("a/b");
        assertNotNull(find(export.getWindow().getDecorView(), app.getString(R.string.str_filename_invalid)));
        // Drains every activity started so far, so the later peekNextStartedActivity sees only
        // what the empty name caused.
        while (shadowOf(export).getNextStartedActivity() != null) {
            continue;
        }
        export.findViewById(R.id.exportButton).performClick();
        typeFileName("");
        assertNull(shadowOf(export).peekNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "impetus/.xml").exists());
    }

    /**
     * A well-formed XML file with a different root element must give the failure dialog and leave
     * the plan count unchanged. The file sits at the storage root, which is the explorer's first
     * listing, so no folder click is needed.
     */
    @Test
    public void fileThatIsNoPresetFileFails() throws Exception {
        FullVersion.install(app);
        File other = new File(Environment.getExternalStorageDirectory(), "notes.xml");
        FileWriter writer = new FileWriter(other);
        writer.write("<?xml version=\"1.0\"?><notes><note>milk</note></notes>");
        writer.close();
        open(simplePlan());
        int before = app.getPlans().size();
        shadowOf(activity).clickMenuItem(R.id.imp_sd);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView files = (ListView) explorer.findViewById(R.id.fileList);
        files.performItemClick(null, row(files, "notes.xml"), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows(app.getString(R.string.str_import_failed)));
        assertEquals(before, app.getPlans().size());
    }

    /**
     * Checks that the web item opens the configured page. It then has MainActivity view a file
     * holding the rich plan's export and expects exactly one more plan, appended at index before.
     */
    @Test
    public void webImportOpensThePageAndAnOpenedFileIsImported() throws Exception {
        FullVersion.install(app);
        Plan rich = richPlan();
        app.savePlan(rich);
        // The export string is made while the rich plan is stored, before the simple plan is
        // opened.
        String xml = ImpetusWriter.writeString(new long[]{rich.getId()}, new fi.pritenix.impetus.db.dao.PlanDao(app))
                .toString();
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.imp_web);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.str_impetus_web), web.getDataString());

        File download = new File(app.getCacheDir(), "download.xml");
        FileWriter writer = new FileWriter(download);
        writer.write(xml);
        writer.close();
        int before = app.getPlans().size();
        // The new MainActivity goes into the inherited screen field, taking the place of the one
        // closeScreen ended.
        closeScreen();
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(download))).setup();
        // Idling lets the view intent's import run before the plan count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, app.getPlans().size());
        assertEquals(shape(app.getPlan(rich.getId())).replace("Rich", "x"),
                shape(app.getPlans().get(before)).replace("Rich", "x"));
    }

    /**
     * Without FullVersion.install, the export item shows the upgrade reminder, and its OK button
     * opens the store page of the full version's package.
     */
    @Test
    public void unpaidShowsTheReminderWhoseOkOpensTheStore() {
        open(simplePlan());
        shadowOf(activity).clickMenuItem(R.id.exp);
        assertTrue(dialogShows(app.getString(R.string.str_version_reminder)));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fi.pritenix.impetusplus", store.getDataString());
    }

    /**
     * With the Loop at flat index 1 cut to one round, the timer at flat index 3 must still be
     * written with time 10000 and parsed back with that initial time. The assertion message prints
     * the whole export when it fails.
     */
    @Test
    public void restOfAOneRoundLoopKeepsItsTimeInExport() throws Exception {
        Plan plan = simplePlan();
        ((Loop) plan.getFlatChild(1)).setMaxRound(1);
        app.savePlan(plan);
        String xml = ImpetusWriter.writeString(new long[]{plan.getId()}, new fi.pritenix.impetus.db.dao.PlanDao(app))
                .toString();
        assertTrue(xml, xml.contains("time=\"10000\""));
        Plan read = ImpetusParser.parseBytes(xml.getBytes("UTF-8")).get(0);
        assertEquals(10000, ((BasicTimer) read.getFlatChild(3)).getInitialTime());
    }
}
