/*
 * Maps the timer screen's options-menu item ids to actions such as starting a plan, opening the
 * plan list, renaming, copying, importing, exporting and opening settings or help. Most items
 * first go through controller.confirmSessionExit, and their action runs later inside the
 * SessionCallback, and only when proceed is true. The boolean that confirmSessionExit returns
 * becomes the menu result. The three PlanSaveListener fields receive the outcome of new, rename
 * and copy, and update the owning MainActivity. The activity, fragment and controller are fixed at
 * construction and shared by every callback.
 */
package fi.pritenix.impetus.activity.options;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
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
import fi.pritenix.impetus.preferences.ImpetusPreferenceActivity;

public class TimerFragmentOptionsMenuHandler {

	private MainActivity activity;
	private Fragment fragment;
	private ImpetusApplication controller;

	public TimerFragmentOptionsMenuHandler(MainActivity activity,
			Fragment fragment, ImpetusApplication controller) {
		this.activity = activity;
		this.fragment = fragment;
		this.controller = controller;
	}

	/**
	 * Returns null for any item id not listed in the switch, so the caller can tell an unhandled
	 * item from a handled one. For confirmed items the returned value is whatever
	 * confirmSessionExit reports, not the result of the action, because the action runs in the
	 * callback.
	 */
	public Boolean onOptionsItemSelected(MenuItem item) {

		Boolean result = null;

		switch (item.getItemId()) {
		// The purchase flow starts only after the session-exit check lets the user proceed.
		case R.id.upgrade:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {
						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								FullVersionReminder.buyFull(activity);
							}
						}
					});
			break;
		// The only case that skips the session-exit check; it always reports the item as handled.
		case R.id.create_shortcut:
			ShortcutMaker.createShortcutToCurrent(activity, controller);
			result = true;
			break;
		case R.id.new_plan_advanced_temp:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								Intent intent = new Intent(activity,
										TemplateListActivity.class);
								// Started through the fragment rather than the activity, so the
								// TEMPLATE_CODE result comes back to the fragment's
								// onActivityResult.
								fragment.startActivityForResult(intent, RequestCodes.TEMPLATE_CODE);
							}

						}
					});
			break;

        case R.id.new_plan_basic:
            result = controller.confirmSessionExit(activity,
                    new SessionCallback() {

                        @Override
                        public void canProceed(boolean proceed) {
                            if (proceed) {
                                // true selects the basic plan type, and the advanced case below
                                // passes false; both report back through planSaveListener.
                                controller.newPlan(true, activity, planSaveListener);
                            }
                        }
                    });
            break;

		case R.id.new_plan_advanced:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								controller.newPlan(false, activity,
										planSaveListener);
							}
						}
					});
			break;

		case R.id.playlist:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								// The full-version check runs after the user agrees to leave the
								// session. A free user who confirms is shown the reminder and the
								// playlist screen does not open.
								if (!controller.isFullVersion()) {
									FullVersionReminder.remindFullVersion(activity);

									return; // don't proceed to open activity
								}

								Intent intent = new Intent(activity,
										PlaylistActivity.class);
								activity.startActivity(intent);
							}
						}
					});
			break;

		case R.id.open_plan:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								// Resets the timer before the plan list opens, so no running
								// session continues behind the list.
								controller.resetTimer();
								Intent intent = new Intent(activity,
										PlanListActivity.class);
								activity.startActivity(intent);
							}
						}
					});
			break;

		case R.id.rename_plan:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								// On success renameListener refreshes the navigation so it shows
								// the new name.
								Saving.promptRename(activity, controller,
										renameListener);
							}
						}
					});
			break;

		case R.id.copy_plan:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								Saving.promptCopy(activity, controller, planCopyListener);
							}
						}
					});
			break;

		case R.id.exp:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {

								// Same full-version gate as the playlist item: free users get the
								// reminder and the export list does not open.
								if (!controller.isFullVersion()) {
									FullVersionReminder
											.remindFullVersion(activity);

									return; // don't proceed to open activity
								}

								Intent intent = new Intent(activity,
										ExportListActivity.class);
								activity.startActivity(intent);
							}
						}
					});
			break;

		case R.id.imp_sd:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {
						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {

								if (!controller.isFullVersion()) {
									FullVersionReminder
											.remindFullVersion(activity);
									return; // don't proceed to open activity
								}

								Intent intent = new Intent(activity,
										FileExplorerActivity.class);
								activity.startActivity(intent);
							}
						}
					});
			break;

		case R.id.imp_web:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {
						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								if (!controller.isFullVersion()) {
									FullVersionReminder
											.remindFullVersion(activity);
									return; // don't proceed to open activity
								}

								// Opens the address held in the str_impetus_web resource with
								// ACTION_VIEW, so the device's handler for that URI, usually a
								// browser, shows it.
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(activity.getResources()
												.getString(
														R.string.str_impetus_web)));
								activity.startActivity(intent);
							}
						}
					});
			break;

		case R.id.open_settings:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								Intent preferenceIntent = new Intent(activity,
										ImpetusPreferenceActivity.class);
								activity.startActivity(preferenceIntent);
							}
						}
					});
			break;

		case R.id.open_help:
			result = controller.confirmSessionExit(activity,
					new SessionCallback() {

						@Override
						public void canProceed(boolean proceed) {
							if (proceed) {
								Intent helpIntent = new Intent(activity,
										HelpActivity.class);
								helpIntent
										.putExtra("url", "main.html");
								activity.startActivity(helpIntent);
							}
						}
					});
			break;
		}

		return result;
	}

	/**
	 * Receives the id of a newly created plan and switches MainActivity to tab index 1. Nothing is
	 * shown when creation fails.
	 */
	private ImpetusApplication.PlanSaveListener planSaveListener = new ImpetusApplication.PlanSaveListener() {
		@Override
		public void planSaved(long id) {
			activity.switchToTab(1);
		}

		@Override
		public void planFailed() {

		}
	};

	/**
	 * After a rename the navigation is refreshed so the changed plan name appears there.
	 */
	private ImpetusApplication.PlanSaveListener renameListener = new ImpetusApplication.PlanSaveListener() {

		@Override
		public void planSaved(long id) {
			activity.refreshNav();
		}

		@Override
		public void planFailed() {

		}

	};

	/**
	 * After a copy the navigation is refreshed to list the new plan, and a confirmation Crouton is
	 * shown over the activity.
	 */
	private ImpetusApplication.PlanSaveListener planCopyListener = new ImpetusApplication.PlanSaveListener() {
		@Override
		public void planSaved(long id) {
			activity.refreshNav();
			Crouton.makeText(activity, R.string.str_preset_copy_note, Style.CONFIRM).show();
		}

		@Override
		public void planFailed() {

		}
	};

}
