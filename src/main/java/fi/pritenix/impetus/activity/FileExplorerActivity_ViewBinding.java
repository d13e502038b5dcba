/*
 * Binds FileExplorerActivity's path label and file list to views found by id, either in a given
 * view or in the activity window's decor view, and nulls both fields on unbind. Unbinding twice
 * throws IllegalStateException, since target is set to null the first time.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.pritenix.impetus.R;

public class FileExplorerActivity_ViewBinding implements Unbinder {
	private FileExplorerActivity target;

	@UiThread
	public FileExplorerActivity_ViewBinding(FileExplorerActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public FileExplorerActivity_ViewBinding(FileExplorerActivity target, View source) {
		this.target = target;

		// A missing id or a view of another type makes the lookup fail with the quoted field name.
		target.pathName = Utils.findRequiredViewAsType(source, R.id.path, "field 'pathName'", TextView.class);
		target.listView = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'listView'", ListView.class);
	}

	@Override
	@CallSuper public void unbind() {
		FileExplorerActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pathName = null;
		target.listView = null;
	}
}
