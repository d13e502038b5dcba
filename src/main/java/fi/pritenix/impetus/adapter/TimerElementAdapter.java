package fi.pritenix.impetus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.dnd.DropListener;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

import java.util.List;

/**
 * List adapter used in the plan editing views.  Handles both the data and drag
 * and drop.
 */
public class TimerElementAdapter extends ArrayAdapter<TimerElement> implements DropListener {
	
	private LayoutInflater inflater;
	private Activity context;
	private ImpetusApplication controller;
	private DisplayMetrics metrics;

	private static final String FILL_STR = "          ";
	private static final String SKIP_MARK = "*";
	
	private Bitmap timerIcon;
	private Bitmap loopIcon;
	private Bitmap stepTimerIcon;

	/**
	 * Constructor.
	 * 
	 * @param context context (Activity)
	 * @param controller controller
	 * @param textViewResourceId layout ID
	 * @param timerElements list containing all Elements to be shown
	 * @param metrics display metrics for screen (for calculating row sliding animations)
	 */
	public TimerElementAdapter(Activity context, ImpetusApplication controller,
			int textViewResourceId, List<TimerElement> timerElements, DisplayMetrics metrics) {
		
		super(context, textViewResourceId, timerElements);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.controller = controller;
		this.metrics = metrics;
		
		// Get the icons once and store to re-use as needed
		timerIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.timer);
		loopIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.loop);
		stepTimerIcon  = BitmapFactory.decodeResource(context.getResources(), R.drawable.steptimer);
	}
	
	@Override
	public int getCount() { 
		// Row count comes from the current plan, not from the list given to the constructor, so
		// getCount and getItem stay in step only while getTreeCount matches the size of
		// getFlatList.
		return controller.getCurrentPlan().getTreeCount(); 
	}

	@Override
	public TimerElement getItem(int position) {
		// Position -1 stands for the plan itself, the root container, so a drop onto -1 appends to
		// the top level.
		if (position == -1) {
			return controller.getCurrentPlan();
		} else {
			return controller.getCurrentPlan().getFlatList().get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change whenever rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.edit_row, null);
			holder = new TimerElementAdapter.ViewHolder();
			holder.filler = (TextView)convertView.findViewById(R.id.filler);
			holder.filler2 = (TextView)convertView.findViewById(R.id.filler2);
			holder.typeColor = (TextView)convertView.findViewById(R.id.typeColor);
			holder.icon = (ImageView)convertView.findViewById(R.id.editRowIcon);
			holder.desc = (TextView)convertView.findViewById(R.id.desc);
			holder.valueLabel = (TextView)convertView.findViewById(R.id.valueLabel);
			holder.value1 = (TextView)convertView.findViewById(R.id.value1);
			holder.value2 = (TextView)convertView.findViewById(R.id.value2);
			holder.value3 = (TextView)convertView.findViewById(R.id.value3); 
			convertView.setTag(holder);
			
			// Animate list appearance
			Animation anim = new TranslateAnimation(0.0f, 0.0f, 
					(float) metrics.heightPixels, 0.0f);
			// Cap the duration so there isn't too much waiting with big lists.
			anim.setDuration(Math.min(position * 50, 900));
			// Only newly inflated rows slide in; recycled rows skip this. Row 0 takes 0 ms, row 4
			// takes 200 ms, and row 18 onward the full 900 ms.
			convertView.startAnimation(anim);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
		TimerElement elem = getItem(position);
		
		// For a null element, a recycled row keeps whatever the previous row showed.
		if (elem != null) {
			
			holder.desc.setText(elem.getDescription() +
					((elem instanceof BasicTimer) && ((BasicTimer) elem).getCond() != null ? SKIP_MARK: ""));
			
			// Every branch sets the visibility of value2 and value3 because recycled rows keep the
			// last state. StepTimer is tested before BasicTimer so a step timer gets its own
			// layout even if it is also a BasicTimer.
			if (elem instanceof Loop) {
				int maxRound = ((Loop) elem).getMaxRound();
				holder.valueLabel.setText(context.getResources().getString(R.string.str_rounds));
				holder.value1.setText(maxRound + "");
				holder.value2.setText(ImpetusUtils.makeTimeText(((Loop) elem).getTotalTimeLeft(false), true));
				holder.icon.setImageBitmap(loopIcon);
				holder.typeColor.setBackgroundColor(context.getResources().getColor(R.color.black));
				holder.value2.setVisibility(View.VISIBLE);
				holder.value3.setVisibility(View.GONE);
			} else if (elem instanceof StepTimer) {
				StepTimer step =(StepTimer) elem;
				holder.valueLabel.setText(context.getResources().getString(R.string.str_first));
				holder.value1.setText(ImpetusUtils.makeTimeText(step.getInitialTime(), false));
				holder.value2.setText(context.getResources().getString(R.string.str_last));
				holder.value3.setText(ImpetusUtils.makeTimeText(step.getTimeLimit(), false));
				holder.icon.setImageBitmap(stepTimerIcon);
				holder.typeColor.setBackgroundColor(ImpetusUtils.getColor(controller, elem.isPhaseWork()));
				holder.value2.setVisibility(View.VISIBLE);
				holder.value3.setVisibility(View.VISIBLE);
			} else if (elem instanceof BasicTimer) {
				holder.valueLabel.setText(context.getResources().getString(R.string.str_time));
				holder.value1.setText(ImpetusUtils.makeTimeText(elem.getInitialTime(), false));
				holder.icon.setImageBitmap(timerIcon);
				holder.typeColor.setBackgroundColor(ImpetusUtils.getColor(controller, elem.isPhaseWork()));
				holder.value2.setVisibility(View.GONE);
				holder.value3.setVisibility(View.GONE);
			}
			// Only levels 1 to 3 are indented; any other level keeps the filler text of the
			// recycled row.
			if (elem.getLevel() == 1) {
				holder.filler.setText("");
				holder.filler2.setText("");
			} else if (elem.getLevel() == 2) {
				holder.filler.setText(FILL_STR);
				holder.filler2.setText("");
			} else if (elem.getLevel() == 3) {
				holder.filler.setText(FILL_STR);
				holder.filler2.setText(FILL_STR);
			} 
		}
		return convertView;
	}	

	/**
	 * Moves the element at one position to another position.  
	 */
	@Override
	public void onDrop(int from, int to) {
		// The element is removed before `to` is looked up, so `to` is an index into the list as it
		// is after the removal.
		TimerElement temp = getItem(from);
		TimerContainer fromParent = temp.getParent();
		fromParent.removeChild(temp);
		TimerElement target = getItem(to);
		// A container target gets the element at its end; any other target gets it inserted at the
		// target's index in the target's parent.
		if (target instanceof TimerContainer) {
			((TimerContainer) target).addChild(temp);
		} else {
			TimerContainer parent = target.getParent();
			int newPos = parent.getChildren().indexOf(target);
			parent.addChild(newPos, temp);
		}
		// If the element is a step timer and the parent is a loop, check that the new
		// value for the last round time won't become less than 0.
		if (temp instanceof StepTimer && temp.getParent() instanceof Loop) {
			StepTimer step = (StepTimer) temp;
			int millis = step.checkLimit(((Loop) step.getParent()).getMaxRound());
			if (millis < 0) {
				Crouton.makeText(context, R.string.str_loop_neg_time_error, Style.ALERT)
				.show();
			}
		}
		controller.savePlan();
	}
	
	/**
	 * Moves one element into parent of another element at the specific position.
	 */
	@Override
	public void onDrop(TimerElement from, TimerElement to, boolean dragToChildren) {
		// if the "to" is a TimerContainer and option is selected to move the element into the 
		// container, add element into that container.
		if (to instanceof TimerContainer) {
			// With dragToChildren the element goes to the end of the container; otherwise it is
			// inserted at the container's own position in its parent.
			if (dragToChildren) {
				((TimerContainer) to).addChild(from);
			} else {
				TimerContainer parent = to.getParent();
				int newPos = parent.getChildren().indexOf(to);
				parent.addChild(newPos, from);
			}
		// if "to" is not a container, always add the element into the same parent.
		} else {
			// Loops cannot be moved deeper than the 2nd level.
			if (from instanceof Loop && to.getLevel() > 2) {
				// The move is dropped without notice and nothing is saved. This limit applies only
				// to non-container targets.
				return;
			}			
			TimerContainer parent = to.getParent();
			int newPos = parent.getChildren().indexOf(to);
			parent.addChild(newPos, from);
		}
		// If the element is a step timer and the parent is a loop, check that the new
		// value for the last round time won't become less than 0 or more than max allowed.
		if (from instanceof StepTimer && from.getParent() instanceof Loop) {
			StepTimer step = (StepTimer) from;
			int millis = step.checkLimit(((Loop) step.getParent()).getMaxRound());
			if (millis < 0) {
				Crouton.makeText(context, R.string.str_loop_neg_time_error, Style.ALERT)
				       .show();
			} else if (step.checkLimit(((Loop) step.getParent()).getMaxRound()) > TimerElement.MAX_TIME) {
				Crouton.makeText(context, R.string.str_loop_max_time_error, Style.ALERT)
					   .show();			
			}
		}
		controller.savePlan();
	}

	/**
	 * Object used for efficient displaying.
	 */
	static class ViewHolder {			
		TextView filler;		
		TextView filler2;		
		TextView typeColor;		
		ImageView icon;		
		TextView desc;		
		TextView valueLabel;		
		TextView value1;		
		TextView value2;		
		TextView value3;
	}
}
