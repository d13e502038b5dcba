/*
 * Butter Knife binding that fills the fragment's rounds wheel and description field from the
 * inflated view and sets both back to null on unbind.
 */
package fi.pritenix.impetus.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import antistatic.spinnerwheel.AbstractWheel;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class LoopFragment_ViewBinding implements Unbinder {
  private LoopFragment target;

  @UiThread
  public LoopFragment_ViewBinding(LoopFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or has another type,
    // so a bad layout fails here rather than at first use.
    target.rounds = Utils.findRequiredViewAsType(source, R.id.rounds, "field 'rounds'", AbstractWheel.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoopFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rounds = null;
    target.desc = null;
  }
}
