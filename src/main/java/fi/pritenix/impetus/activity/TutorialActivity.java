/*
 * Shows the tutorial as swipeable pages, each a fragment that loads one HTML file from the app's
 * assets, with a circle indicator following the current page. Leaving through either the close
 * button or the back key stores a preference flag recording that the tutorial has been seen.
 */
package fi.pritenix.impetus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.fragment.TutorialFragment;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

/**
 * Shows the tutorial during first startup. Tutorial is shown as 4 sliding
 * "pages" of HTML, packaged in the assets directory of the application.
 * 
 */
public class TutorialActivity extends AppCompatActivity {

	private static final String ASSET_PATH = "file:///android_asset/tutorial/";

	private FragmentStatePagerAdapter adapter;

	@BindView(R.id.pager)
	ViewPager pager;
	@BindView(R.id.indicator)
	CirclePageIndicator titleIndicator;
	@BindView(R.id.closeButton)
	Button closeButton;

	/**
	 * Sets the page order; getCount returns this array's length, so adding an entry here adds a
	 * page.
	 */
	String toVisit[] = {
			ASSET_PATH + "elements.html",
			ASSET_PATH + "sets.html",
			ASSET_PATH + "dragging.html",
			ASSET_PATH + "editing.html"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_pager);
		ButterKnife.bind(this);

		adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return toVisit.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Each page's fragment is created on demand from its position; for example,
				// position 2 loads dragging.html.
				return TutorialFragment.newInstance(toVisit[position]);
			}
		};

		pager.setAdapter(adapter);
		titleIndicator.setViewPager(pager);

		setCloseButtonListener();
	}


	private void setCloseButtonListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markTutorialSeen();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is written and the key is still passed on, so the default back handling is
			// kept.
			markTutorialSeen();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void markTutorialSeen() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ImpetusPrefs.SEENTUTORIAL, true);
		// commit writes the change synchronously, so the flag is stored before the activity
		// finishes.
		editor.commit();
	}

}
