/*
 * Edits a Loop's description and round count on a pager page, loading the loop in onResume and
 * writing it back only from commit. commit first checks every StepTimer child against the new
 * round count and changes nothing if any check fails. Otherwise it stores the values and has each
 * StepTimer recompute its limit.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import antistatic.spinnerwheel.AbstractWheel;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.TimeWheelAdapter;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.timer.StepTimer;

public class LoopFragment extends AbstractPagerFragment {

    private Loop loop;
    @BindView(R.id.rounds)
    AbstractWheel rounds;
    @BindView(R.id.desc)
    EditText desc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.loop_dialog, container, false);

        ButterKnife.bind(this, rootView);

        // Wheel index i stands for i + 1 rounds throughout: onResume shows maxRound - 1 and commit
        // reads the index plus one, so 5 rounds sit at index 4.
        rounds.setViewAdapter(new TimeWheelAdapter(getActivity(), Loop.MIN_ROUNDS, Loop.MAX_ROUNDS, true));
        rounds.setVisibleItems(3);
        rounds.setFocusable(true);
        rounds.setFocusableInTouchMode(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop is fetched on each resume, so commit must only run after onResume has set it.
        loop = (Loop) getElement();
        desc.setText(loop.getDescription());
        rounds.setCurrentItem(loop.getMaxRound() - 1);


    }

    /**
     * Save data
     *
     * @return true if all good
     */
    public boolean commit() {
        // If we have StepTimers, check current rounds for negative or too long times

        for (TimerElement te : loop.getChildren()) {
            if (te instanceof StepTimer) {
                StepTimer step = (StepTimer) te;

                // Each StepTimer is tested against the round count on the wheel, not the stored
                // one. A result below zero or above TimerElement.MAX_TIME aborts before any field
                // is written.
                if (step.checkLimit(rounds.getCurrentItem() + 1) < 0) {
                    Crouton.makeText(getActivity(), R.string.str_loop_neg_time_error, Style.ALERT).show();
                    return false;
                } else if (step.checkLimit(rounds.getCurrentItem() + 1) > TimerElement.MAX_TIME) {
                    Crouton.makeText(getActivity(), R.string.str_loop_max_time_error, Style.ALERT).show();
                    return false;
                }
            }
        }

        loop.setDescription(desc.getText().toString());
        // The round count is stored before the limits are recomputed, so the limits use the new
        // value.
        loop.setMaxRound(rounds.getCurrentItem() + 1);
        for (TimerElement te : loop.getChildren()) {
            if (te instanceof StepTimer) {
                StepTimer step = (StepTimer) te;
                step.calculateLimit();
            }
        }

        return true;
    }

}
