/*
 * Base for pager pages that each edit one element of the current plan. onCreate takes the plan
 * from the application and resolves the parent of the element at the "pos" argument. Subclasses
 * implement commit, which runs on every pause.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.container.TimerContainer;

/**
 * Abstract base class for pager views.
 */
public abstract class AbstractPagerFragment extends Fragment implements
        CommittingEditor {

    protected Plan plan;
    protected TimerContainer parent;
    protected View rootView;

    protected ImpetusApplication controller;

    public static final int WORK_TRUE = 0;
    public static final int WORK_FALSE = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = (ImpetusApplication) getActivity().getApplication();
        plan = controller.getCurrentPlan();
        // Requires a "pos" argument to be set before onCreate; the element is looked up again on
        // each getElement call.
        parent = getElement().getParent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected TimerElement getElement() {
        return plan.getFlatChild(getArguments().getInt("pos"));
    }

    @Override
    public void onPause() {
        // Edits are written back on every pause, before the base class pause runs.
        commit();

        super.onPause();
    }
}
