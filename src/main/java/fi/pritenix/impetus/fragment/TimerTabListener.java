/*
 * Shows one TimerFragment under the given tag when the tab is selected and detaches it when the
 * tab is unselected, doing nothing while the activity's UI is locked. The instance is kept in
 * currentFragment or, after recreation for example, recovered by tag from the fragment manager, so
 * a second copy is not added. Reselecting the tab does nothing.
 */
package fi.pritenix.impetus.fragment;

import android.support.v4.app.FragmentTransaction;

import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;
import android.support.v4.app.Fragment;

import fi.pritenix.impetus.activity.MainActivity;

public class TimerTabListener implements TabListener {

	private Fragment currentFragment;
	private final MainActivity activity;
	private final String fragmentTag;

	public TimerTabListener(MainActivity activity, String fragmentTag) {
		this.activity = activity;
		this.fragmentTag = fragmentTag;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {

		if (!activity.isUiLocked()) {
			Fragment thepisFragment = (Fragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);

			// A new fragment is created only when neither a held nor a tagged instance exists.
			if (currentFragment == null && thepisFragment == null) {

				currentFragment = (Fragment) Fragment.instantiate(activity, TimerFragment.class.getName());
				ft.add(android.R.id.content, currentFragment, fragmentTag);

			} else if (currentFragment != null) {
				ft.attach(currentFragment);

			} else if (thepisFragment != null) {
				ft.attach(thepisFragment);
				currentFragment = thepisFragment;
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
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}
}
