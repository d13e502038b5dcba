/*
 * ButterKnife view binding for AbstractEditFragment. The constructor finds the total time view in
 * the source view and assigns it to the target's field. unbind clears that field and drops the
 * target.
 */
package fi.pritenix.impetus.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.AccentTimeView;

public class AbstractEditFragment_ViewBinding implements Unbinder {
  private AbstractEditFragment target;

  @UiThread
  public AbstractEditFragment_ViewBinding(AbstractEditFragment target, View source) {
    this.target = target;

    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", AccentTimeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractEditFragment target = this.target;
    // A second unbind call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalTime = null;
  }
}
