/*
 * Binds EditPagerActivity's pager and titleIndicator fields to views found by id, either in a
 * given view or in the activity window's decor view, and clears them on unbind. Unbinding twice
 * throws IllegalStateException, because target is set to null on the first call.
 */
package fi.pritenix.impetus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TitlePageIndicator;

import fi.pritenix.impetus.R;

public class EditPagerActivity_ViewBinding implements Unbinder {
	private EditPagerActivity target;

	@UiThread
	public EditPagerActivity_ViewBinding(EditPagerActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public EditPagerActivity_ViewBinding(EditPagerActivity target, View source) {
		this.target = target;

		// ButterKnife fails with the quoted field name if the id is absent or the view has another
		// type.
		target.pager = Utils.findRequiredViewAsType(source, R.id.edit_pager, "field 'pager'", ViewPager.class);
		target.titleIndicator = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titleIndicator'", TitlePageIndicator.class);
	}

	@Override
	@CallSuper public void unbind() {
		EditPagerActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pager = null;
		target.titleIndicator = null;
	}
}
