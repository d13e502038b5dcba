/*
 * Shows every saved plan by its description in a plain ListView built in code. A tap loads that
 * plan into the controller by its database id and closes the screen. A long press opens a dialog
 * and deletes the plan on confirmation. refresh() reloads plans from the controller and rebuilds
 * the adapter, so the plans field and the rows always share positions.
 */
package fi.pritenix.impetus.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.CustomDialogBuilder;
import fi.pritenix.impetus.element.container.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved plans: a tap loads one and returns to the timer, a long press offers to delete
 * it.
 */
public class PlanListActivity extends AppCompatActivity {

    private ImpetusApplication controller;
    private ListView listView;
    /**
     * Kept in the same order as the rows, because the handlers index it by list position.
     */
    private List<Plan> plans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = (ImpetusApplication) getApplication();
        getSupportActionBar().setTitle(R.string.str_menu_open);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The plan's database id is passed, not the row position. Finishing returns to the
                // screen beneath this one.
                controller.loadPlanToCurrent(plans.get(position).getId(), true);
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new CustomDialogBuilder(PlanListActivity.this)
                        .setMessage(plans.get(position).getDescription())
                        .setTitle(R.string.str_menu_delete)
                        .setPositiveButton(R.string.str_menu_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // plans is read at the saved position when the button is pressed.
                                // refresh then rebuilds both the list and the rows so their
                                // positions match again.
                                controller.deletePlan(plans.get(position));
                                refresh();
                            }
                        })
                        .setNegativeButton(R.string.str_common_cancel, null)
                        .show();
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
        refresh();
    }

    private void refresh() {
        // Runs on create and again after each delete, so a removed plan disappears from the list
        // at once.
        plans = controller.getPlans();
        List<String> names = new ArrayList<String>();
        for (Plan plan : plans) {
            names.add(plan.getDescription());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
