/*
 * Connects PlaylistActivity's annotated view fields to the views in its layout and later
 * disconnects them. The constructor looks up each id under a root view and assigns the view to the
 * matching field. unbind drops the target and nulls every field, so the activity no longer holds
 * its views.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.dnd.DragSelectListView;

public class PlaylistActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a second unbind is detected.
   */
  private PlaylistActivity target;

  @UiThread
  public PlaylistActivity_ViewBinding(PlaylistActivity target) {
    // With no root given, the lookups search the whole window through its decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaylistActivity_ViewBinding(PlaylistActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent or the view has another type; the quoted
    // field name appears in that message.
    target.workLabel = Utils.findRequiredViewAsType(source, R.id.workLabel, "field 'workLabel'", TextView.class);
    target.workPlay = Utils.findRequiredViewAsType(source, R.id.workPlay, "field 'workPlay'", TextView.class);
    target.restPlay = Utils.findRequiredViewAsType(source, R.id.restPlay, "field 'restPlay'", TextView.class);
    target.playCheck = Utils.findRequiredViewAsType(source, R.id.playCheck, "field 'playCheck'", CheckBox.class);
    target.shuffleCheck = Utils.findRequiredViewAsType(source, R.id.shuffleCheck, "field 'shuffleCheck'", CheckBox.class);
    target.singleCheck = Utils.findRequiredViewAsType(source, R.id.singleCheck, "field 'singleCheck'", CheckBox.class);
    target.clearWorkButton = Utils.findRequiredViewAsType(source, R.id.clearWorkButton, "field 'clearWorkButton'", Button.class);
    target.clearRestButton = Utils.findRequiredViewAsType(source, R.id.clearRestButton, "field 'clearRestButton'", Button.class);
    target.workLayout = Utils.findRequiredView(source, R.id.workLayout, "field 'workLayout'");
    target.restLayout = Utils.findRequiredView(source, R.id.restLayout, "field 'restLayout'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.playlistList, "field 'listView'", DragSelectListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.workLabel = null;
    target.workPlay = null;
    target.restPlay = null;
    target.playCheck = null;
    target.shuffleCheck = null;
    target.singleCheck = null;
    target.clearWorkButton = null;
    target.clearRestButton = null;
    target.workLayout = null;
    target.restLayout = null;
    target.listView = null;
  }
}
