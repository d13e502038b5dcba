/*
 * Butter Knife binding: the superclass binds its views first, then the fragment's listView is set
 * to the required editList view; unbind clears it before the superclass clears its own.
 */
package fi.pritenix.impetus.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class EditListFragment_ViewBinding extends AbstractEditFragment_ViewBinding {
  private EditListFragment target;

  public EditListFragment_ViewBinding(EditListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.editList, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    EditListFragment target = this.target;
    // A second unbind throws rather than touching a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
