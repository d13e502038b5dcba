package fi.pritenix.impetus.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

/**
 * Connects a TemplateListAdapter.ViewHolder to the views of one row. The constructor looks up five
 * views by id and assigns them to the holder's fields, with each lookup requiring the view to
 * exist with the given type. unbind clears those fields and the stored target.
 */
public class TemplateListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemplateListAdapter.ViewHolder target;

  @UiThread
  public TemplateListAdapter$ViewHolder_ViewBinding(TemplateListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the id is missing or the view has a
    // different type.
    target.templateId = Utils.findRequiredViewAsType(source, R.id.templateId, "field 'templateId'", TextView.class);
    target.templateLeft = Utils.findRequiredViewAsType(source, R.id.templateLeft, "field 'templateLeft'", TextView.class);
    target.templateRight = Utils.findRequiredViewAsType(source, R.id.templateRight, "field 'templateRight'", TextView.class);
    target.templateMiddle = Utils.findRequiredViewAsType(source, R.id.templateMiddle, "field 'templateMiddle'", TextView.class);
    target.templateIcon = Utils.findRequiredViewAsType(source, R.id.templateIcon, "field 'templateIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.templateId = null;
    target.templateLeft = null;
    target.templateRight = null;
    target.templateMiddle = null;
    target.templateIcon = null;
  }
}
