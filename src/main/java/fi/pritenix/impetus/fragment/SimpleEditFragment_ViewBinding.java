/*
 * Butter Knife binding like the list editor's, except that listView comes from the simpleList
 * view; the superclass binds first and unbinds last.
 */
package fi.pritenix.impetus.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class SimpleEditFragment_ViewBinding extends AbstractEditFragment_ViewBinding {
  private SimpleEditFragment target;

  public SimpleEditFragment_ViewBinding(SimpleEditFragment target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.simpleList, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    SimpleEditFragment target = this.target;
    // A target already cleared means unbind has run before, and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
