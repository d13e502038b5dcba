package fi.pritenix.impetus.activity;

import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.anim.ImpetusAnims;
import fi.pritenix.impetus.common.AccentTimeView2;
import fi.pritenix.impetus.common.CustomToggleButton;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.fragment.TimerFragment;

/**
 * Controller for all handling for buttons/views in timer fragment on
 * optimized (XL) layout.
 */
public class XlControls {

	/**
	 * Every view below is bound only in non-portrait orientation, so each stays null in portrait
	 * and the setters below do nothing there.
	 */
	@BindView(R.id.xlPhaseName) TextView xlPhaseNameView;
	@BindView(R.id.xlPhaseTime) AccentTimeView2 xlPhaseTimeView;
	@BindView(R.id.xlPhaseProgress) ProgressBar xlPhaseProgressBar;
	@BindView(R.id.xlGoButton) CustomToggleButton xlGoButton;
	@BindView(R.id.xlSkipButton) View xlSkipButton;
	@BindView(R.id.xlResetButton) View xlResetButton;
	@BindView(R.id.xlLockFlipper) ViewFlipper xlLockFlipper;
	@BindView(R.id.xlLockUp) View xlLockUp;
	@BindView(R.id.xlLockDown) View xlLockDown;

	private final Animation shake;
	private MainActivity activity;
	private TimerFragment fragment;
	private ImpetusApplication controller;

	public XlControls(TimerFragment subject,
		ImpetusApplication controller) {
		// The fragment must already be attached to a MainActivity; the cast fails for any other
		// host activity.
		this.activity = (MainActivity) subject.getActivity();
		this.fragment = subject;
		this.controller = controller;

		// the lockups should all be animated
		// so load the animation once now and use it
		// throughout
		shake = AnimationUtils.loadAnimation(controller,
			R.anim.shakeanim_vertical);
		// REVERSE with INFINITE makes the shake run back and forth until flipLock clears it. The
		// one instance is shared by both lock views.
		shake.setRepeatMode(Animation.REVERSE);
		shake.setRepeatCount(Animation.INFINITE);
	}

	public void init(final View v, View.OnClickListener onClickListener) {
		// only relevant for the XL layout, which is not used
		// in portrait orientation
		if (activity.getResources().getConfiguration().orientation
			!= Configuration.ORIENTATION_PORTRAIT) {
			// Binding binds all fields or throws, so a non-null xlPhaseNameView later means every
			// XL view is present.
			ButterKnife.bind(this, v);
			
			// long click on the reset button resets through the fragment
			xlResetButton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					fragment.onResetClick(v, true);
					// Returning true consumes the long press, so the plain click listener does not
					// also fire.
					return true;
				}
			});

			// just set the actual on clicks to be the given
			// fragment actions
			xlGoButton.setOnClickListener(onClickListener);
			xlResetButton.setOnClickListener(onClickListener);
			xlSkipButton.setOnClickListener(onClickListener);

			//
			// doing some fairly heavy gesture listening to implement
			// the lock
			//
			final GestureDetector gestureDetector = new GestureDetector(
				new LockGestureDetector());
			// The lock flipper reacts only to vertical flings, never to taps.
			xlLockFlipper.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

		}
	}

	/**
	 * Gesture listener for lockflip
	 */
	class LockGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event is what keeps the rest of the gesture coming to
			// this view. Without it onFling is never reached.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Rejects drags that wander more than 250 px sideways. The thresholds are raw pixels,
			// not scaled for density.
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
            // Screen y grows downward, so e1 minus e2 is positive for an upward swipe. For
            // example, down at y=400 and up at y=250 gives 150, which is over 120, and counts if
            // the speed exceeds 200 px/s.
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // swipe up
                xlLockFlipper.setInAnimation(ImpetusAnims.inFromBelowAnimation());
                xlLockFlipper.setOutAnimation(ImpetusAnims.outToAboveAnimation());
                xlLockFlipper.showNext();
                // The lock flag is read back from the displayed child after the flip, so it always
                // matches what is shown; child 1 means locked.
                controller.setUiLocked(xlLockFlipper.getDisplayedChild() == 1);
                // Rebuilds the options menu after the lock state changes.
                activity.invalidateOptionsMenu();
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // swipe down
                xlLockFlipper.setInAnimation(ImpetusAnims.inFromAboveAnimation());
                xlLockFlipper.setOutAnimation(ImpetusAnims.outToBelowAnimation());
                xlLockFlipper.showPrevious(); 
				controller.setUiLocked(xlLockFlipper.getDisplayedChild() == 1);
                activity.invalidateOptionsMenu();
            }
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	//
	// xl mode functions
	// 
	// each of these does nothing unless the XL views are bound

	/**
	 * Force the go button to match the given state.
	 */
	public void setGoButtonChecked(boolean state) {
		// xlPhaseNameView stands in for all XL views being bound; see the constructor binding
		// note.
		if (xlPhaseNameView != null) {
			xlGoButton.setChecked(state);
		}
	}

	public void setSkipButtonVisibility(int state) {
		if (xlPhaseNameView != null) {
			xlSkipButton.setVisibility(state);
		}
	}

	/**
	 * Set the go button (toggle) to match the provided status.
	 */
	public void toggleGo(boolean goState) {
		if (xlPhaseNameView != null) {
			if (goState) {
				// Starting clears any attention animation left by an autopause.
				xlGoButton.setAnimation(null);
			}
			xlGoButton.setChecked(goState);
		}
	}

	/**
	 * Turn off the go button animation.
	 */
	public void reset() {
		if (xlPhaseNameView != null) {
			xlGoButton.setAnimation(null);
		}
	}
	
	/**
	 * Turn on/off the lock, which prevents the UI from accepting click input
	 * while it is engaged.
	 * @param pbuiLock  The new value for the flipper position
	 */
	public void flipLock(int pbuiLock) {
		// This method checks the flipper itself rather than the name view, with the same effect.
		if (xlLockFlipper != null) {
			// Acts only on a change, so repeated calls do not restart the shake animation.
			if (pbuiLock != xlLockFlipper.getDisplayedChild()) {
				xlLockFlipper.setDisplayedChild(pbuiLock);
				if (pbuiLock == 1) {
					xlLockUp.startAnimation(shake);
					xlLockDown.startAnimation(shake);
				} else {
					xlLockUp.clearAnimation();
					xlLockDown.clearAnimation();
				}
			}
		}
	}
	
	public void setPhaseProgress(Plan plan) {
		if (xlPhaseNameView != null) {
			xlPhaseProgressBar.setProgress(plan.getPhaseProgress());
		}
	}
	
	public void setTimeText(Plan plan) {
		if (xlPhaseNameView != null) {
			xlPhaseTimeView.setTime(plan.getTimeLeft());		
		}
	}
	
	public void setTime(int millis) {
		if (xlPhaseNameView != null) {
			xlPhaseTimeView.setTime(millis);		
		}
	}

	public void setPhaseData(String description) {
		if (xlPhaseNameView != null) {
			xlPhaseNameView.setText(description);
		}
	}

	public void setPhaseNameBackground(Plan plan) {
		if (xlPhaseNameView != null) {
			xlPhaseNameView.setBackgroundDrawable(ImpetusUtils.getDrawable(controller, plan.isPhaseWork(), plan.hasTimeLeft()));
		}
	}

	// xl's have split, sleek timeview 
	public void setPhaseTimeBackground(Plan plan, boolean colorAll) {
		if (xlPhaseNameView != null) {
			xlPhaseTimeView.setBackgroundDrawable(ImpetusUtils.getDrawable(controller, plan.isPhaseWork(), plan.hasTimeLeft(), colorAll));
		}
	}

	// listener indicating that the timer was autopaused
	// go button must be reset to stop state
	// and affects animation
	public void toggleAutoPaused(boolean paused) {
		if (xlPhaseNameView != null) {
			if (paused) {
				xlGoButton.setChecked(false);
				// animate the button, which should capture attention
				xlGoButton.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_anim));
			} else {
				// set it back to the ACTUAL go state
				xlGoButton.setChecked(controller.isRunning());
				xlGoButton.setAnimation(null);
			}
		}
	}

	public void unanimate() {
		if (xlPhaseNameView != null) {
			xlPhaseNameView.setAnimation(null);
			xlPhaseTimeView.setAnimation(null);
		}
	}

	public void blink() { 
		if (xlPhaseNameView != null) {
			// Each view gets its own animation instance.
			xlPhaseNameView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.flash_anim));
			xlPhaseTimeView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.flash_anim));
		}
	}

}
