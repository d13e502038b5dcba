/*
 * Connects a StepTimerFragment to the views of its inflated layout. The constructor looks up each
 * view by its R.id inside source and stores it in the matching fragment field, and unbind() sets
 * those same fields back to null. The two are meant to run once each, constructor first; a second
 * unbind() throws because target has already been cleared.
 */
package fi.pritenix.impetus.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class StepTimerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; unbind() sets this to null so that a repeated call can
   * be detected.
   */
  private StepTimerFragment target;

  @UiThread
  public StepTimerFragment_ViewBinding(StepTimerFragment target, View source) {
    this.target = target;

    // Every lookup here is required, so the layout given as source must contain all nine ids with
    // views of the listed types; the quoted field name is the text ButterKnife puts in the error
    // when one is missing or of the wrong type.
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", EditText.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", Spinner.class);
    target.manual = Utils.findRequiredViewAsType(source, R.id.manual, "field 'manual'", CheckBox.class);
    target.startMins = Utils.findRequiredViewAsType(source, R.id.startMins, "field 'startMins'", AbstractWheel.class);
    target.startSecs = Utils.findRequiredViewAsType(source, R.id.startSecs, "field 'startSecs'", AbstractWheel.class);
    target.incdec = Utils.findRequiredViewAsType(source, R.id.incdec, "field 'incdec'", Spinner.class);
    target.stepMins = Utils.findRequiredViewAsType(source, R.id.stepMins, "field 'stepMins'", AbstractWheel.class);
    target.stepSecs = Utils.findRequiredViewAsType(source, R.id.stepSecs, "field 'stepSecs'", AbstractWheel.class);
    target.lastTime = Utils.findRequiredViewAsType(source, R.id.lastTime, "field 'lastTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepTimerFragment target = this.target;
    // A second unbind() ends here, because the first one cleared this.target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.desc = null;
    target.work = null;
    target.manual = null;
    target.startMins = null;
    target.startSecs = null;
    target.incdec = null;
    target.stepMins = null;
    target.stepSecs = null;
    target.lastTime = null;
  }
}
