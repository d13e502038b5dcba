/*
 * Binds ExportListActivity's list and its export and toggle buttons to views found by id, either
 * in a given view or in the activity window's decor view, and nulls those fields on unbind. A
 * second unbind throws IllegalStateException because target is cleared on the first.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class ExportListActivity_ViewBinding implements Unbinder {
	private ExportListActivity target;

	@UiThread
	public ExportListActivity_ViewBinding(ExportListActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ExportListActivity_ViewBinding(ExportListActivity target, View source) {
		this.target = target;

		// Each lookup fails with the quoted field name if the id is missing or the view has
		// another type, so the layout must contain all three views.
		target.listView = Utils.findRequiredViewAsType(source, R.id.exportList, "field 'listView'", ListView.class);
		target.exportButton = Utils.findRequiredViewAsType(source, R.id.exportButton, "field 'exportButton'", Button.class);
		target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'toggleButton'", Button.class);
	}

	@Override
	@CallSuper public void unbind() {
		ExportListActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.listView = null;
		target.exportButton = null;
		target.toggleButton = null;
	}
}
