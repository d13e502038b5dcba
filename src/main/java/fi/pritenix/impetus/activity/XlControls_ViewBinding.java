/*
 * Fills the view fields of an XlControls from a layout and clears them again. The constructor
 * looks up each of the nine ids in the source view and writes the found view into the matching
 * target field, casting where the field is narrower than View. unbind sets all nine fields back to
 * null, and because the XlControls setters act only while xlPhaseNameView is non-null, they then
 * do nothing.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.AccentTimeView2;
import fi.pritenix.impetus.common.CustomToggleButton;

public class XlControls_ViewBinding implements Unbinder {
  private XlControls target;

  @UiThread
  public XlControls_ViewBinding(XlControls target, View source) {
    this.target = target;

    // Every lookup is required: Utils.findRequiredView throws, naming the field in its message, if
    // the id is absent from source, so a layout lacking any of these views cannot be bound.
    target.xlPhaseNameView = Utils.findRequiredViewAsType(source, R.id.xlPhaseName, "field 'xlPhaseNameView'", TextView.class);
    target.xlPhaseTimeView = Utils.findRequiredViewAsType(source, R.id.xlPhaseTime, "field 'xlPhaseTimeView'", AccentTimeView2.class);
    target.xlPhaseProgressBar = Utils.findRequiredViewAsType(source, R.id.xlPhaseProgress, "field 'xlPhaseProgressBar'", ProgressBar.class);
    target.xlGoButton = Utils.findRequiredViewAsType(source, R.id.xlGoButton, "field 'xlGoButton'", CustomToggleButton.class);
    target.xlSkipButton = Utils.findRequiredView(source, R.id.xlSkipButton, "field 'xlSkipButton'");
    target.xlResetButton = Utils.findRequiredView(source, R.id.xlResetButton, "field 'xlResetButton'");
    target.xlLockFlipper = Utils.findRequiredViewAsType(source, R.id.xlLockFlipper, "field 'xlLockFlipper'", ViewFlipper.class);
    target.xlLockUp = Utils.findRequiredView(source, R.id.xlLockUp, "field 'xlLockUp'");
    target.xlLockDown = Utils.findRequiredView(source, R.id.xlLockDown, "field 'xlLockDown'");
  }

  @Override
  @CallSuper
  public void unbind() {
    XlControls target = this.target;
    // The target reference is cleared before the fields, so a second unbind call finds null here
    // and throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xlPhaseNameView = null;
    target.xlPhaseTimeView = null;
    target.xlPhaseProgressBar = null;
    target.xlGoButton = null;
    target.xlSkipButton = null;
    target.xlResetButton = null;
    target.xlLockFlipper = null;
    target.xlLockUp = null;
    target.xlLockDown = null;
  }
}
