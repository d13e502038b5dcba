/*
 * Lists exercise templates and, when one is tapped, builds a plan from it on top of the
 * application's defaults and asks the application to save it as a new plan. After a successful
 * save the activity returns RESULT_OK to its caller and closes. The up arrow closes it without
 * setting a result.
 */
package fi.pritenix.impetus.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.TemplateListAdapter;
import fi.pritenix.impetus.templates.Template;
import fi.pritenix.impetus.templates.TemplateFactory;

/**
 * Template Exercise selector activity. Shows a very simple list of
 * available templates for exercise fragments. Selecting one of the items
 * results in a new plan being created that is preset with that set of
 * exercises.
 * 
 */
public class TemplateListActivity extends AppCompatActivity {

	/**
	 * Application object used both to create the default settings for a plan and to save the new
	 * plan.
	 */
	private ImpetusApplication controller;

	@BindView(R.id.templatelist)
	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller = (ImpetusApplication) getApplicationContext();

		setContentView(R.layout.template_list);
		ButterKnife.bind(this);

		listView.setAdapter(new TemplateListAdapter(this, R.layout.template_row, TemplateFactory.buildTemplates(this)));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Template t = (Template) listView.getAdapter().getItem(pos);

				// The save reports back through the listener: success ends the screen with
				// RESULT_OK, while a failure does nothing and leaves the list open for another
				// choice.
				controller.newPlan(t.buildPlan(controller.makeDefaults()), TemplateListActivity.this, new ImpetusApplication.PlanSaveListener() {
					public void planSaved(long id) {
						TemplateListActivity.this.setResult(RESULT_OK);
						finish();
					}

					public void planFailed() {
					}
				});
			}
		});

		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.str_template);
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
