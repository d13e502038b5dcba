/*
 * One pager page that edits a BasicTimer. onCreateView inflates and binds the views and sets up
 * the minute and second wheels. Only when the parent is a Loop does it also build the
 * round-condition adapter and its listeners. onResume loads the timer into the widgets and reads
 * the default work and rest texts. commit, called on pause, writes the widgets back to the timer.
 * setCond and commitCond convert between CondType values and spinner positions.
 */
package fi.pritenix.impetus.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.RoundConditionWheelAdapter;
import fi.pritenix.impetus.adapter.TimeWheelAdapter;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BasicTimerFragment extends AbstractPagerFragment {

    /**
     * Used to split a millisecond duration into minute and second fields. With a zone offset of
     * whole hours, 90500 ms gives minute 1 and second 30; any hours and the leftover 500 ms are
     * dropped.
     */
    private Calendar cal = new GregorianCalendar(ImpetusUtils.TIMEZONE);

    @BindView(R.id.desc)
    EditText desc;
    @BindView(R.id.work)
    Spinner work;
    @BindView(R.id.manual)
    CheckBox manual;
    @BindView(R.id.mins)
    AbstractWheel mins;
    @BindView(R.id.secs)
    AbstractWheel secs;

    @BindView(R.id.condRoundLayout)
    View condRoundLayout;
    @BindView(R.id.condRounds)
    AbstractWheel condRounds;
    @BindView(R.id.markButton)
    Button markButton;
    @BindView(R.id.cond)
    Spinner cond;

    @BindView(R.id.condLabel)
    TextView condLabel;

    private BasicTimer timer;
    /**
     * Loaded in onResume from preferences, falling back to string resources; updateDesc compares
     * against these two texts.
     */
    String workDef;
    String restDef;

    /**
     * Created only when the parent is a Loop; it stays null otherwise, and commit uses that to
     * skip the condition fields.
     */
    private RoundConditionWheelAdapter condRoundAdapter;

    /**
     * These spinner positions must match the item order of the cond spinner.
     */
    public static final int COND_NONE = 0;
    public static final int COND_DONT = 1;
    public static final int COND_ONLY = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer is looked up again on every resume from the flat position argument.
        timer = (BasicTimer) getElement();
        desc.setText(timer.getDescription());
        work.setSelection(timer.isWork() ? WORK_TRUE : WORK_FALSE);
        manual.setChecked(timer.isManual());

        // The timer's time left is treated as milliseconds; the wheel item indexes are set to the
        // minute and second counts.
        cal.setTimeInMillis(timer.getTimeLeft());

        mins.setCurrentItem(cal.get(Calendar.MINUTE));
        secs.setCurrentItem(cal.get(Calendar.SECOND));

        // Outside a Loop, round conditions do not apply, so their controls are hidden.
        if (!(parent instanceof Loop)) {
            condLabel.setVisibility(View.GONE);
            cond.setVisibility(View.GONE);
            condRoundLayout.setVisibility(View.GONE);
        } else {
            setCond();

            // Index 0 is round 1 because the adapter starts at round 1.
            condRounds.setCurrentItem(0);
            condRoundAdapter.setMarkedRounds(timer.getCondRounds());
            condRoundAdapter.setCond(commitCond());
            condRounds.refreshDrawableState();
        }

        // Read defaults
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        workDef = prefs.getString(ImpetusPrefs.WORKTEXT, getResources().getString(
                R.string.str_work));
        restDef = prefs.getString(ImpetusPrefs.RESTTEXT, getResources().getString(
                R.string.str_rest));
    }

    @Override
    public boolean commit() {
        timer.setDescription(desc.getText().toString());
        timer.setManual(manual.isChecked());
        // For example, 2 minutes and 15 seconds become 2 * MILLIS_IN_MIN + 15 * MILLIS_IN_SEC.
        timer.setTimeLeft(mins.getCurrentItem() * ImpetusUtils.MILLIS_IN_MIN + secs.getCurrentItem()
                * ImpetusUtils.MILLIS_IN_SEC);

        timer.setWork(work.getSelectedItemPosition() == WORK_TRUE);

        // A null condition clears the marked rounds so that stale rounds are not kept; otherwise
        // the adapter's marks are stored.
        if (condRoundAdapter != null) {
            timer.setCond(commitCond());
            if (timer.getCond() == null) {
                timer.clearCondRounds();
            } else {
                timer.setCondRounds(condRoundAdapter.getMarkedRounds());
            }
        }

        return true;
    }

    /**
     * A null condition selects COND_NONE; a CondType other than DONT_RUN or RUN_ONLY leaves the
     * spinner selection unchanged.
     */
    private void setCond() {
        BasicTimer.CondType c = timer.getCond();

        if (c == null) {
            cond.setSelection(COND_NONE);
        } else {
            switch (c) {
                case DONT_RUN:
                    cond.setSelection(COND_DONT);
                    break;
                case RUN_ONLY:
                    cond.setSelection(COND_ONLY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any spinner position outside the three constants maps to null, the same as COND_NONE.
     */
    private BasicTimer.CondType commitCond() {
        int sel = cond.getSelectedItemPosition();
        BasicTimer.CondType t = null;

        switch (sel) {
            case COND_NONE:
                t = null;
                break;
            case COND_DONT:
                t = BasicTimer.CondType.DONT_RUN;
                break;
            case COND_ONLY:
                t = BasicTimer.CondType.RUN_ONLY;
                break;
            default:
                t = null;
                break;
        }

        return t;
    }

    /**
     * Swaps the description only if it still equals the other default. For example, choosing work
     * while the text equals restDef sets it to workDef, while custom text is left as it is.
     */
    private void updateDesc(final int workSel) {
        switch (workSel) {
            case WORK_TRUE:
                if (desc.getText().toString().equals(restDef)) {
                    desc.setText(workDef);
                }
                break;
            case WORK_FALSE:
                if (desc.getText().toString().equals(workDef)) {
                    desc.setText(restDef);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.basictimer_dialog,
                container, false);
        ButterKnife.bind(this, rootView);

        work.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView,
                                       final View view, final int position, final long id) {
                updateDesc(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });

        // The current item index is used directly as the minute count in onResume and commit.
        mins.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT,
                true));
        // Shows three rows of the wheel at a time.
        mins.setVisibleItems(3);
        mins.setFocusable(true);
        mins.setFocusableInTouchMode(true);

        secs.setViewAdapter(new TimeWheelAdapter(getActivity(), BasicTimer.TIME_MIN, BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT,
                true));
        secs.setVisibleItems(3);
        secs.setFocusable(true);
        secs.setFocusableInTouchMode(true);

        if (parent instanceof Loop) {
            // Offers rounds 1 through the loop's maximum round.
            condRoundAdapter = new RoundConditionWheelAdapter(getActivity(), 1,
                    ((Loop) parent).getMaxRound(), true);
            condRounds.setViewAdapter(condRoundAdapter);
            condRounds.setCurrentItem(0);

            cond.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int position, long id) {
                    // Keeps the adapter's displayed condition in step with the spinner.
                    condRoundAdapter.setCond(commitCond());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            markButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wheel index 0 is round 1, hence the +1; the layout is invalidated so the new
                    // mark is redrawn.
                    condRoundAdapter.toggleRound(condRounds.getCurrentItem() + 1);
                    condRounds.invalidateItemsLayout(true);
                    condRounds.refreshDrawableState();
                }
            });
        }

        return rootView;
    }
}
