/*
 * Shows the current plan in a simplified list whose rows slide open to show more controls; it
 * offers no way to add elements. The row adapter gets a RefreshListener that calls back into this
 * fragment's refresh. That adapter is wrapped in a SlideExpandableListAdapter, with rowData as the
 * toggle and expandable as the sliding part. Each resume reloads the skip-rest preference and
 * simplifies the plan before showing its total time.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.SimpleTimerElementAdapter;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

public class SimpleEditFragment extends AbstractEditFragment {


    @BindView(R.id.simpleList) ListView listView;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        v = inflate.inflate(R.layout.simple_edit, container, false);
        ButterKnife.bind(this, v);

        ListAdapter simpleAdapter = new SimpleTimerElementAdapter(getActivity(), controller , R.layout.edit_row, controller.getCurrentPlan().getFlatList(), new RefreshListener() {
            @Override
            public void refresh() {
                SimpleEditFragment.this.refresh();
            }
        });

        listView.setAdapter(new SlideExpandableListAdapter(
                        simpleAdapter,
                        R.id.rowData,
                        R.id.expandable
                )
        );
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to true when unset. It is copied into the static
        // ImpetusUtils.skipRest before the plan is simplified.
        ImpetusUtils.skipRest = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(ImpetusPrefs.SKIPREST, true);

        Plan p = controller.getCurrentPlan();
        controller.simplifyPlan(p);
        totalTime.setTime(p.getTotalTimeLeft(true));
    }

    protected ListView getListView() {
        return listView;
    }

    protected ListAdapter getListAdapter() {
        return listView.getAdapter();
    }



    @Override
    public void addBasicTimer() {
        // All three add methods throw IllegalArgumentException. isSimple returning true is what
        // tells this editor apart from the full one.
        throw new IllegalArgumentException("Don't add basic timer to simple");
    }

    @Override
    public void addStepTimer() {
        throw new IllegalArgumentException("Don't add step timer to simple");
    }

    @Override
    public void addLoop() {
        throw new IllegalArgumentException("Don't add loop to simple");
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public void refresh() {
        totalTime.setTime(controller.getCurrentPlan().getTotalTimeLeft(true));
        ((SlideExpandableListAdapter) getListAdapter()).notifyDataSetChanged();
        getListView().invalidateViews();
    }

}
