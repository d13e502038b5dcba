/*
 * ButterKnife view binding for BasicTimerFragment. The constructor looks up each annotated view by
 * its id in the source view and assigns it to the matching field of the target; condRoundLayout is
 * bound as a plain View, with no type cast. unbind nulls every bound field and drops the target.
 */
package fi.pritenix.impetus.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class BasicTimerFragment_ViewBinding implements Unbinder {
  private BasicTimerFragment target;

  @UiThread
  public BasicTimerFragment_ViewBinding(BasicTimerFragment target, View source) {
    this.target = target;

    // Each lookup is a required one, so binding fails if the inflated layout lacks any of these
    // ids.
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", EditText.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", Spinner.class);
    target.manual = Utils.findRequiredViewAsType(source, R.id.manual, "field 'manual'", CheckBox.class);
    target.mins = Utils.findRequiredViewAsType(source, R.id.mins, "field 'mins'", AbstractWheel.class);
    target.secs = Utils.findRequiredViewAsType(source, R.id.secs, "field 'secs'", AbstractWheel.class);
    target.cond = Utils.findRequiredViewAsType(source, R.id.cond, "field 'cond'", Spinner.class);
    target.condRounds = Utils.findRequiredViewAsType(source, R.id.condRounds, "field 'condRounds'", AbstractWheel.class);
    target.markButton = Utils.findRequiredViewAsType(source, R.id.markButton, "field 'markButton'", Button.class);
    target.condLabel = Utils.findRequiredViewAsType(source, R.id.condLabel, "field 'condLabel'", TextView.class);
    target.condRoundLayout = Utils.findRequiredView(source, R.id.condRoundLayout, "field 'condRoundLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicTimerFragment target = this.target;
    // A second unbind call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These fields are cleared on the target that was bound, after this binding has already
    // released its own reference.
    target.desc = null;
    target.work = null;
    target.manual = null;
    target.mins = null;
    target.secs = null;
    target.cond = null;
    target.condRounds = null;
    target.markButton = null;
    target.condLabel = null;
    target.condRoundLayout = null;
  }
}
