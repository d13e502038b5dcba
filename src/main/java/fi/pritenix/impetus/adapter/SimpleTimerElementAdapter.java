/*
 * Builds editable list rows for the current plan's elements, pulling items from the controller's
 * current plan instead of the list given to the constructor. A Loop row shows one wheel for its
 * round count. A BasicTimer row shows a minutes wheel and a seconds wheel. When a wheel stops
 * scrolling, its listener writes the new value into the element, updates the row's display and
 * calls the RefreshListener so other views can redraw.
 */
package fi.pritenix.impetus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.AccentTimeView;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.fragment.RefreshListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SimpleTimerElementAdapter extends ArrayAdapter<TimerElement> {

	/**
	 * Appended to a timer's description when ImpetusUtils.skipRest is on and the element is not a
	 * work phase.
	 */
	private static final String SKIP_MARK = "*";

	private LayoutInflater inflater;
	private RefreshListener listener;
	private ImpetusApplication controller;

	public SimpleTimerElementAdapter(Context context,
			ImpetusApplication controller, int textViewResourceId,
			List<TimerElement> items, RefreshListener listener) {
		super(context, textViewResourceId, items);

		this.inflater = LayoutInflater.from(context);
		this.controller = controller;

		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The count comes from getTreeCount while items come from getFlatList, so the two must
		// cover the same elements for positions to be valid.
		return controller.getCurrentPlan().getTreeCount();
	}

	@Override
	public TimerElement getItem(int position) {
		return controller.getCurrentPlan().getFlatList()
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TimerElement o = getItem(position);
		// A new row is inflated on every call and convertView is ignored. Each row therefore gets
		// its own wheels and listeners, and no old listener stays attached to a reused view.
		View v = inflater.inflate(R.layout.simple_edit_row, null);

		ViewHolder holder = new ViewHolder();

		holder.desc = (TextView) v.findViewById(R.id.desc);
		holder.value = (AccentTimeView) v.findViewById(R.id.value);
		holder.mins = (AbstractWheel) v.findViewById(R.id.mins);
		holder.secs = (AbstractWheel) v.findViewById(R.id.secs);
		holder.separator = (TextView) v.findViewById(R.id.separator);

		holder.mins.setVisibleItems(3);
		holder.secs.setVisibleItems(3);

		if (o instanceof Loop) {
			Loop elem = (Loop) o;

			// Only the minutes wheel is used for a Loop; it is set up to show rounds, and the
			// seconds wheel and separator are hidden.
			TimeWheelAdapter rounds = new TimeWheelAdapter(getContext(), Loop.MIN_ROUNDS,
					Loop.MAX_ROUNDS, false);
			RoundWheelScrollListener rec = new RoundWheelScrollListener(elem,
					holder.value);
			holder.mins.setViewAdapter(rounds);
			holder.mins.addScrollingListener(rec);
			holder.secs.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);

		} else if (o instanceof BasicTimer) {
			BasicTimer elem = (BasicTimer) o;
			
			// Both wheels share the TIME_MIN to TIME_MAX range and the two-digit MIN_SEC_FORMAT.
			// The single listener is attached to both, so finishing a scroll on either wheel
			// recomputes the whole time.
			TimeWheelAdapter minsAdapter = new TimeWheelAdapter(getContext(), BasicTimer.TIME_MIN,
					BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, false);
			TimeWheelAdapter secsAdapter = new TimeWheelAdapter(getContext(), BasicTimer.TIME_MIN,
					BasicTimer.TIME_MAX, ImpetusUtils.MIN_SEC_FORMAT, false);

			TimeWheelScrollListener rec = new TimeWheelScrollListener(
					elem, holder);
			holder.mins.setViewAdapter(minsAdapter);
			holder.mins.addScrollingListener(rec);
			holder.secs.setViewAdapter(secsAdapter);
			holder.secs.addScrollingListener(rec);
			holder.secs.setVisibility(View.VISIBLE);
		}

		v.setTag(holder);

		if (o != null) {

			if (o instanceof Loop) {
				Loop elem = (Loop) o;
				int maxRound = elem.getMaxRound();

				holder.desc.setText(R.string.str_rounds);
				holder.value.setPlainText("" + maxRound);
				// Wheel position is the round count minus one; RoundWheelScrollListener adds the
				// one back when it reads the wheel.
				holder.mins.setCurrentItem(maxRound - 1);

			} else if (o instanceof BasicTimer) {
				BasicTimer elem = (BasicTimer) o;
				
				holder.desc.setText(o.getDescription()
						+ (ImpetusUtils.skipRest && !o.isPhaseWork() ? SKIP_MARK
								: ""));
				holder.value.setTime(o.getTimeLeft());
				// Splits the millisecond time in the fixed ImpetusUtils timezone, so no local
				// offset shifts the minutes. Hours are dropped: 3,725,000 ms (1 h 2 min 5 s) puts
				// the wheels at 2 and 5.
				Calendar time = new GregorianCalendar(ImpetusUtils.TIMEZONE);
				time.setTimeInMillis(elem.getTimeLeft());

				holder.mins.setCurrentItem(time.get(Calendar.MINUTE));
				holder.secs.setCurrentItem(time.get(Calendar.SECOND));
			}

		}

		return v;
	}

	static class ViewHolder {
		TextView desc;
		AccentTimeView value;
		AbstractWheel mins;
		AbstractWheel secs;
		TextView separator;
	}

	private class RoundWheelScrollListener implements OnWheelScrollListener {

		private final Loop loop;
		private final AccentTimeView valueView;

		public RoundWheelScrollListener(Loop loop, AccentTimeView valueView) {
			this.loop = loop;
			this.valueView = valueView;
		}

		@Override
		public void onScrollingStarted(AbstractWheel wheel) {
		}

		@Override
		public void onScrollingFinished(AbstractWheel wheel) {
			// Converts the wheel position back to a round count, for example position 4 sets 5
			// rounds.
			loop.setMaxRound(wheel.getCurrentItem() + 1);
			valueView.setPlainText("" + loop.getMaxRound());

			listener.refresh();
		}

	}

	private class TimeWheelScrollListener implements OnWheelScrollListener {

		private final BasicTimer timer;
		private final ViewHolder holder;

		public TimeWheelScrollListener(BasicTimer timerPhase, ViewHolder view) {
			this.timer = timerPhase;
			this.holder = view;
		}

		@Override
		public void onScrollingStarted(AbstractWheel wheel) {
		}

		@Override
		public void onScrollingFinished(AbstractWheel wheel) {
			// Rebuilds the time from both wheels in milliseconds: 2 minutes and 30 seconds give 2
			// × 60000 + 30 × 1000 = 150000.
			timer.setTimeLeft(holder.mins.getCurrentItem()
					* 60000 + holder.secs.getCurrentItem()
					* 1000);
			holder.value.setTime(timer.getInitialTime());

			listener.refresh();
		}
	}

}
