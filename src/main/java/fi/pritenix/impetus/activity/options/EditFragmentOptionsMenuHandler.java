/*
 * Maps the edit screen's options-menu item ids to actions on the fragment, the application
 * controller and other activities. Editing items call the fragment directly. Plan creation, copy
 * and rename go through the controller or Saving with one of two save listeners, and on success
 * each listener switches the activity to tab 1 and refreshes the fragment. Items that leave the
 * current screen are wrapped in controller.confirmSessionExit, and several of those show the
 * full-version reminder in place of their activity when the controller reports a non-full version.
 */
package fi.pritenix.impetus.activity.options;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.SessionCallback;
import fi.pritenix.impetus.activity.ExportListActivity;
import fi.pritenix.impetus.activity.FileExplorerActivity;
import fi.pritenix.impetus.activity.HelpActivity;
import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.activity.PlanListActivity;
import fi.pritenix.impetus.activity.PlaylistActivity;
import fi.pritenix.impetus.activity.TemplateListActivity;
import fi.pritenix.impetus.common.RequestCodes;
import fi.pritenix.impetus.common.Saving;
import fi.pritenix.impetus.common.ShortcutMaker;
import fi.pritenix.impetus.fragment.AbstractEditFragment;
import fi.pritenix.impetus.preferences.ImpetusPreferenceActivity;

/**
 * Manages/delegates actions from menu for edit fragment. 
 */
public class EditFragmentOptionsMenuHandler {

	private MainActivity activity;
	private AbstractEditFragment fragment;
	private ImpetusApplication controller;

	/**
	 * Shared by new-plan and rename: a successful save switches to tab 1 and refreshes the
	 * fragment, while a failed save does nothing.
	 */
	private ImpetusApplication.PlanSaveListener planSaveListener = new ImpetusApplication.PlanSaveListener() {

		public void planSaved(long id) {
			activity.switchToTab(1);
			fragment.refresh();
		}

		public void planFailed() { }
		
	};

	/**
	 * Acts like planSaveListener but also shows a confirmation crouton. Keeping it separate means
	 * rename and new-plan saves stay silent.
	 */
	private ImpetusApplication.PlanSaveListener planCopyListener = new ImpetusApplication.PlanSaveListener() {

		public void planSaved(long id) {
			activity.switchToTab(1);
			fragment.refresh();
			Crouton.makeText(activity, R.string.str_preset_copy_note, Style.CONFIRM).show();
		}

		public void planFailed() { }
		
	};

	
	public EditFragmentOptionsMenuHandler(MainActivity activity, AbstractEditFragment fragment, 
            ImpetusApplication controller) {
		this.activity = activity;
		this.fragment = fragment;
		this.controller = controller;
	}

	/**
	 * 
	 * @param item
	 * @return  Flag indicating if event handler has handled this
	 *          If null, means the item was not handled
	 *          If Boolean value provided, means item was handled,
	 *          and it may represent a success or failure
	 */
	public Boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
	
		// Cases that only return true act at once. Cases that return confirmSessionExit pass on
		// its result and run their action later, in the callback, only when proceed is true.
		case R.id.add_basictimer:
			fragment.addBasicTimer();
			return true;
	
		case R.id.add_loop:
			fragment.addLoop();
			return true;
	
		case R.id.add_steptimer:
			fragment.addStepTimer();
			return true;

		case R.id.copy_plan:
			Saving.promptCopy(activity, controller, planCopyListener);
			return true;
	
		case R.id.create_shortcut:
			ShortcutMaker.createShortcutToCurrent(activity, controller);
			return true;
	
		case R.id.exp:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						// The version check runs inside the callback, after the exit was
						// confirmed, so a user without the full version still confirms first and
						// then sees the reminder instead of the export list.
						if (!controller.isFullVersion()) {
							FullVersionReminder.remindFullVersion(activity);
						} else {
							Intent i = new Intent(activity, ExportListActivity.class);
							activity.startActivity(i);
						}
					}
				}
			});
	
		case R.id.imp_sd:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						if (!controller.isFullVersion()) {
							FullVersionReminder.remindFullVersion(activity);
						} else {
							Intent i = new Intent(activity,
								FileExplorerActivity.class);
							activity.startActivity(i);
						}
					}
				}
			});
	
		case R.id.imp_web:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						if (!controller.isFullVersion()) {
							FullVersionReminder.remindFullVersion(activity);
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW, 
									Uri.parse(activity.getResources().getString(R.string.str_impetus_web)));
							activity.startActivity(i);
						}
					}
				}
			});
	
		case R.id.new_plan_advanced:
			// The boolean selects the plan kind: false here for the advanced plan, and true under
			// new_plan_basic.
			controller.newPlan(false, activity, planSaveListener);
			return true;
	
		case R.id.new_plan_advanced_temp:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						Intent i = new Intent(activity, TemplateListActivity.class);
						// Started from the fragment, not the activity, so the result carrying
						// TEMPLATE_CODE is delivered to the fragment's onActivityResult.
						fragment.startActivityForResult(i, RequestCodes.TEMPLATE_CODE);
					}
				}
			});
			
		case R.id.new_plan_basic:
			// new basic plan
			controller.newPlan(true, activity, planSaveListener);
			return true;
	
		case R.id.open_help:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						Intent i = new Intent(activity, HelpActivity.class);
						// The help page follows the fragment's mode: basic_edit.html when
						// isSimple() is true, otherwise advanced_edit.html.
						i.putExtra("url", fragment.isSimple() ? "basic_edit.html" : "advanced_edit.html");
						activity.startActivity(i);
					}
				}
			});
	
		case R.id.open_plan:
			// Unlike open_help and the import and export items, opening the plan list needs no
			// session-exit confirmation and no full-version check.
			Intent i = new Intent(activity, PlanListActivity.class);
			activity.switchToTabOnResume(1);
			activity.startActivity(i);
			return true;
	
		case R.id.open_settings:
			Intent intent = new Intent(activity, ImpetusPreferenceActivity.class);
			activity.startActivity(intent);
			return true;
	
		case R.id.playlist:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						if (!controller.isFullVersion()) {
							FullVersionReminder.remindFullVersion(activity);
						} else {
							Intent i = new Intent(activity,
								PlaylistActivity.class);
							activity.startActivity(i);
						}
					}
				}
			});
	
		case R.id.rename_plan:
			Saving.promptRename(activity, controller, planSaveListener);
			return true;

		case R.id.upgrade:
			return controller.confirmSessionExit(activity, new SessionCallback() {
				public void canProceed(boolean proceed) {
					if (proceed) {
						// Buying needs no version check, only the confirmed exit.
						FullVersionReminder.buyFull(activity);
					}
				}
			});

		}

		// Reached only for ids with no case above. Returning null means not handled, which keeps
		// it distinct from any Boolean result.
		return null;
	}

}
