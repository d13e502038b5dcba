/*
 * Builds a launcher shortcut for the controller's current plan and asks the launcher to pin it.
 * The shortcut's intent carries the plan id, which MainActivity.handleIntent reads back to load
 * that plan.
 */
package fi.pritenix.impetus.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.element.container.Plan;

/**
 * Pins a home screen shortcut that opens MainActivity on a saved plan.
 */
public class ShortcutMaker {

    /**
     * Extra of the shortcut's intent holding the plan id.
     */
    public static final String EXTRA_PLAN_ID = "planId";

    /**
     * The id is stored as a long, matching the getLongExtra call on the receiving side.
     */
    public static void createShortcutToCurrent(Activity activity, ImpetusApplication controller) {
        Plan plan = controller.getCurrentPlan();
        Intent intent = new Intent(activity, MainActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra(EXTRA_PLAN_ID, plan.getId());
        // The shortcut id is "plan" plus the plan id, for example "plan7". Repeated requests for
        // the same plan therefore reuse one id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "plan" + plan.getId())
                .setShortLabel(plan.getDescription())
                .setIcon(IconCompat.createWithResource(activity, R.drawable.drawable_work))
                .setIntent(intent)
                .build();
        // No callback is passed, so nothing is told when pinning succeeds. The method returns
        // false on launchers that cannot pin shortcuts.
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}
