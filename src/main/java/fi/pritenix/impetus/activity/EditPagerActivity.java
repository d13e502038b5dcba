/*
 * Edits every element of the current plan's flattened list, one editor fragment per page, starting
 * at the page given by the "pos" extra. Each fragment the adapter creates or restores is stored in
 * editors under its position. The done button commits those editors and finishes with RESULT_OK
 * only if each commit succeeds; the discard button finishes with RESULT_CANCELED without
 * committing. flatList is reloaded from the application's current plan in onResume, while page
 * count and titles query the plan directly each time.
 */
package fi.pritenix.impetus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.fragment.AbstractPagerFragment;
import fi.pritenix.impetus.fragment.BasicTimerFragment;
import fi.pritenix.impetus.fragment.CommittingEditor;
import fi.pritenix.impetus.fragment.LoopFragment;
import fi.pritenix.impetus.fragment.StepTimerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPagerActivity extends AppCompatActivity {

	@BindView(R.id.edit_pager) ViewPager pager;
	@BindView(R.id.titles) TitlePageIndicator titleIndicator;

	private ImpetusApplication controller;
	private PagerAdapter pagerAdapter;
	private List<TimerElement> flatList;
	/**
	 * Keyed by page position: a new fragment for the same position replaces the old entry, and
	 * entries are never removed.
	 */
	private Map<Integer,CommittingEditor> editors;
	private Plan plan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pager);
		ButterKnife.bind(this);

		this.controller = (ImpetusApplication)getApplication();

		// Keeps three pages on each side of the current one alive, so their editors stay
		// instantiated while the user pages around.
		pager.setOffscreenPageLimit(3);
		pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		this.editors = new HashMap<Integer,CommittingEditor>();

		titleIndicator.setViewPager(pager);
		titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		// The launching intent must carry extras, or getExtras() returns null; a missing "pos" key
		// yields page 0.
		pager.setCurrentItem(getIntent().getExtras().getInt("pos"));

		// create a custom ActionBar with done and discard buttons
		LayoutInflater inflater = (LayoutInflater)getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);

		// Commit and close
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity stays open if any editor refuses its commit.
				if (commitAll()) {
					EditPagerActivity.this.setResult(Activity.RESULT_OK);
					EditPagerActivity.this.finish();
				}
			}
		});

		// Close with no commit
		customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPagerActivity.this.setResult(Activity.RESULT_CANCELED);
				EditPagerActivity.this.finish();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getItem reads flatList, which is set here from the plan that is current when the
		// activity resumes.
		this.plan = controller.getCurrentPlan();
		this.flatList = plan.getFlatList();
	}

	@Override
	protected void onDestroy() {
		Crouton.clearCroutonsForActivity(this);
		super.onDestroy();
	}

	/**
	 * Stops at the first editor whose commit fails; HashMap order is unspecified, so which editors
	 * were committed before the failure varies, and those commits are not undone.
	 */
	private boolean commitAll() {
		boolean allCommitted = true;
		for (CommittingEditor editor : editors.values()) {
			boolean success = editor.commit();
			if (!success) {
				allCommitted = false;
				break;
			}
		}
		return allCommitted;
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Loop is tested before StepTimer and any other element gets the basic editor; the
			// page index goes to the fragment as its "pos" argument.
			TimerElement element = flatList.get(position);
			final AbstractPagerFragment fragment;
			if (element instanceof Loop) {
				fragment = new LoopFragment();
			}
			else if (element instanceof StepTimer) {
				fragment = new StepTimerFragment();
			}
			else {
				fragment = new BasicTimerFragment();
			}
			Bundle args = new Bundle();
			args.putInt("pos", position);
			fragment.setArguments(args);
			editors.put(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored after a rotation are not made by getItem, so they are registered here.
			Object fragment = super.instantiateItem(container, position);
			editors.put(position, (CommittingEditor) fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Counts from the plan itself rather than flatList.
			return controller.getCurrentPlan().getFlatSize();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Plan plan = controller.getCurrentPlan();
			TimerElement element = plan.getFlatChild(position);
			CharSequence sequence;
			// In a simple plan a loop page is titled with the rounds string and other pages with
			// their description, even if empty; otherwise an empty description falls back to the
			// loop, step timer or timer title.
			if (plan.isSimple()) {
				sequence = ((element instanceof Loop) ? getResources().getText(R.string.str_rounds)
						: element.getDescription());
			}
			else {
				final String desc = element.getDescription();
				sequence = TextUtils.isEmpty(desc) ?
						(element instanceof Loop) ? getResources().getText(R.string.str_loop_title) :
						(element instanceof StepTimer) ? getResources().getText(R.string.str_steptimer_title) :
								getResources().getText(R.string.str_timer_title) :
						element.getDescription();
			}
			return sequence;
		}

	}

}
