/*
 * Looks up the close button and the web view of a ChangesActivity in a view tree, stores them in
 * the activity's fields, and sets them back to null on unbind. The one-argument constructor
 * searches the whole window. Unbind may run only once per binding.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class ChangesActivity_ViewBinding implements Unbinder {
  private ChangesActivity target;

  @UiThread
  public ChangesActivity_ViewBinding(ChangesActivity target) {
    // Searching from the decor view means any view in the window's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangesActivity_ViewBinding(ChangesActivity target, View source) {
    this.target = target;

    // This fails when the id is missing or the view has another type. The quoted field name goes
    // into that error.
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", Button.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangesActivity target = this.target;
    // A second unbind throws instead of clearing fields of a target that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.webView = null;
  }
}
