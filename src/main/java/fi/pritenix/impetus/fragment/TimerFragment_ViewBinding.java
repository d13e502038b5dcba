/*
 * Wires a TimerFragment to the views of its layout. The constructor finds each view in source by
 * id, casting it where the fragment field needs a specific type such as AccentTimeView2,
 * ProgressBar or CustomToggleButton. unbind() sets all sixteen fields back to null. The target
 * field is the shared state that records whether unbinding has already happened, so the order is
 * constructor first, then unbind() once.
 */
package fi.pritenix.impetus.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.AccentTimeView2;
import fi.pritenix.impetus.common.CustomToggleButton;

public class TimerFragment_ViewBinding implements Unbinder {
  private TimerFragment target;

  @UiThread
  public TimerFragment_ViewBinding(TimerFragment target, View source) {
    this.target = target;

    // phaseLayout, phaseTextLayout, resetButton, skipButton, lockLeft and lockRight are bound as
    // plain View with no cast, so any view type under those ids is accepted.
    target.phaseLayout = Utils.findRequiredView(source, R.id.phaseLayout, "field 'phaseLayout'");
    target.phaseTextLayout = Utils.findRequiredView(source, R.id.phaseTextLayout, "field 'phaseTextLayout'");
    target.phaseNameView = Utils.findRequiredViewAsType(source, R.id.phaseName, "field 'phaseNameView'", TextView.class);
    target.phaseTimeView = Utils.findRequiredViewAsType(source, R.id.phaseTime, "field 'phaseTimeView'", AccentTimeView2.class);
    target.phaseRoundView = Utils.findRequiredViewAsType(source, R.id.phaseRound, "field 'phaseRoundView'", TextView.class);
    target.phaseProgressBar = Utils.findRequiredViewAsType(source, R.id.phaseProgress, "field 'phaseProgressBar'", ProgressBar.class);
    target.totalProgressBar = Utils.findRequiredViewAsType(source, R.id.totalProgress, "field 'totalProgressBar'", ProgressBar.class);
    target.goButton = Utils.findRequiredViewAsType(source, R.id.goButton, "field 'goButton'", CustomToggleButton.class);
    target.resetButton = Utils.findRequiredView(source, R.id.resetButton, "field 'resetButton'");
    target.skipButton = Utils.findRequiredView(source, R.id.skipButton, "field 'skipButton'");
    // flipper is the only optional lookup, and every other id must exist. If the layout has no
    // R.id.flipper, the field is left null instead of the binding failing, so code that reads this
    // field has to allow for null.
    target.flipper = Utils.findOptionalViewAsType(source, R.id.flipper, "field 'flipper'", ViewFlipper.class);
    target.lockFlipper = Utils.findRequiredViewAsType(source, R.id.lockFlipper, "field 'lockFlipper'", ViewFlipper.class);
    target.sub1 = Utils.findRequiredViewAsType(source, R.id.sub1, "field 'sub1'", Spinner.class);
    target.sub2 = Utils.findRequiredViewAsType(source, R.id.sub2, "field 'sub2'", Spinner.class);
    target.lockLeft = Utils.findRequiredView(source, R.id.lockLeft, "field 'lockLeft'");
    target.lockRight = Utils.findRequiredView(source, R.id.lockRight, "field 'lockRight'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TimerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields makes any later unbind() throw at the check above.
    this.target = null;

    target.phaseLayout = null;
    target.phaseTextLayout = null;
    target.phaseNameView = null;
    target.phaseTimeView = null;
    target.phaseRoundView = null;
    target.phaseProgressBar = null;
    target.totalProgressBar = null;
    target.goButton = null;
    target.resetButton = null;
    target.skipButton = null;
    target.flipper = null;
    target.lockFlipper = null;
    target.sub1 = null;
    target.sub2 = null;
    target.lockLeft = null;
    target.lockRight = null;
  }
}
