package fi.pritenix.impetus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.activity.MainActivity;

/**
 * Chooses the edit tab's fragment. It shows the confirmation fragment when a session is on,
 * otherwise the simple editor or the element list as configured.
 */
public class EditTabListener implements TabListener {

	private Fragment currentFragment;
	private final MainActivity activity;
	private ImpetusApplication application;
	private final String fragmentTag;

	public EditTabListener(MainActivity activity,
			ImpetusApplication application, String fragmentTag) {

		this.activity = activity;
		this.application = application;
		this.fragmentTag = fragmentTag;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {

		// While activity.isUiLocked() is true, tab changes attach and detach nothing.
		if (!activity.isUiLocked()) {
			boolean useSimpleEdit = application.getCurrentPlan().isSimple();
			// A fragment already registered under the tag, e.g. after recreation when
			// currentFragment is still null. Reusing it avoids a second fragment under the same
			// tag.
			Fragment thepisFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);

			// Detached first so that the fragment type can be re-chosen on every selection.
			if (currentFragment != null) {
				ft.detach(currentFragment);
			}

			if (application.isSessionOn()) {
				// Display the confirmation fragment
				if (currentFragment != null && currentFragment instanceof ConfirmFragment) {
					ft.attach(currentFragment);

				} else if (thepisFragment != null && thepisFragment instanceof ConfirmFragment) {
					ft.attach(thepisFragment);
					currentFragment = thepisFragment;

				} else {
					// An editor under the tag, such as one restored after recreation, is removed so
					// that it does not show under the confirmation.
					if (thepisFragment != null)
						ft.remove(thepisFragment);
					currentFragment = Fragment.instantiate(activity, ConfirmFragment.class.getName());
					ft.add(android.R.id.content, currentFragment, fragmentTag);
				}

			} else {
				// Display the simple editor or the element list, whichever is configured
				if (currentFragment == null && thepisFragment == null) {

					currentFragment = Fragment.instantiate(activity, useSimpleEdit
							? SimpleEditFragment.class.getName()
							: EditListFragment.class.getName());
					ft.add(android.R.id.content, currentFragment, fragmentTag);

				} else if (currentFragment != null && isMatchingFragment(useSimpleEdit, currentFragment)) {
					ft.attach(currentFragment);

				} else if (thepisFragment != null && isMatchingFragment(useSimpleEdit, thepisFragment)) {

					ft.attach(thepisFragment);
					currentFragment = thepisFragment;

				} else {

					// A tagged fragment of the wrong type is removed before its replacement is
					// added under the same tag.
					ft.remove(thepisFragment);
					currentFragment = Fragment.instantiate(activity, useSimpleEdit
							? SimpleEditFragment.class.getName()
							: EditListFragment.class.getName());
					ft.add(android.R.id.content, currentFragment, fragmentTag);
				}
			}
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

		if (currentFragment != null && !activity.isUiLocked()) {
			ft.detach(currentFragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		// Reselecting re-runs the choice, so a changed editor setting takes effect.
		onTabSelected(tab, ft);
	}

	private static boolean isMatchingFragment(boolean useSimpleEdit, Fragment fragment) {
		return useSimpleEdit && fragment instanceof SimpleEditFragment ||
				!useSimpleEdit && fragment instanceof EditListFragment;
	}
}
