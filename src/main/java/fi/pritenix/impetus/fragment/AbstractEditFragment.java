/*
 * Base fragment for the list editors of the current plan. Subclasses supply the ListView and
 * adapter. A tapped row goes through editElement, which picks a per-type edit method by the item's
 * runtime class. When adding, those methods create the element and attach it to a container before
 * opening EditPagerActivity with a flat list position. Auto-save is switched off while the pager
 * is open. When the pager returns, onActivityResult either saves the plan or reloads it and then
 * refreshes the list. The plan is also saved on every pause.
 */
package fi.pritenix.impetus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.activity.EditPagerActivity;
import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.activity.options.EditFragmentOptionsMenuHandler;
import fi.pritenix.impetus.common.AccentTimeView;
import fi.pritenix.impetus.common.RequestCodes;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;

/**
 * Abstract base class for edit views. Handles creating and editing of
 * timer elements.
 */
public abstract class AbstractEditFragment extends Fragment implements DialogInterface.OnDismissListener {
	/**
	 * Selection value meaning no list row.
	 */
	public static final int NO_SEL = -1;

    /**
     * Application object cast in onCreate; it holds the current plan and the save and reload
     * operations.
     */
    protected ImpetusApplication controller;

    @BindView(R.id.totalTime)
	AccentTimeView		totalTime;

    private EditFragmentOptionsMenuHandler optionsMenuHandler;

    /**
     * Static, so it is shared by every instance: it is set true on any resume and false on any
     * pause, and the last call wins.
     */
    public static boolean visible = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
 		// The cast throws ClassCastException unless the application context is an
 		// ImpetusApplication.
 		controller = (ImpetusApplication) getActivity().getApplicationContext();
 		// Assumes the hosting activity is a MainActivity; any other activity fails the cast here.
 		optionsMenuHandler = new EditFragmentOptionsMenuHandler((MainActivity) getActivity(), this, controller);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws every visible row, so changes made to elements while away show on return.
		getListView().invalidateViews();
		
		visible = true;
	}

	protected abstract ListView getListView();
	protected abstract ListAdapter getListAdapter();

	@Override
	public void onPause() {
		super.onPause();

		// Saves the plan on every pause, whether or not anything changed.
		controller.savePlan();
		
		visible = false;
	}

	/**
	 * Loop and StepTimer are tested first; any other item goes to the BasicTimer branch, whose
	 * cast throws if the item is not a BasicTimer.
	 */
	protected void editElement(final int pos) {
		Object obj = getListAdapter().getItem(pos);

		if (obj instanceof Loop) {
			editLoop(false, pos, obj);
		} else if (obj instanceof StepTimer) {
			editStepTimer(false, pos, obj);
		} else {
			editBasicTimer(false, pos, obj);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		refresh();
	}

	protected Context getDialogContext() {
		return getActivity();
	}

	public abstract void refresh();

    public abstract void addStepTimer();

    public abstract void addLoop();

    public abstract void addBasicTimer();

    public abstract boolean isSimple();

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The shortcut group is shown only for a plan that has been persisted; the upgrade group
        // is hidden in the full version.
        menu.setGroupVisible(R.id.shortcut_group, this.controller.getCurrentPlan().isPersisted());
        menu.setGroupVisible(R.id.upgrade_group, !this.controller.isFullVersion());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null status means the handler did not deal with the item; the method still returns
        // true, so every menu item is consumed.
        Boolean status = optionsMenuHandler.onOptionsItemSelected(item);
        if (status != null) {
            return status.booleanValue();
        }

        return true;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload plan if user cancelled the edit
		if (requestCode == RequestCodes.EDIT_CODE) {
			// On OK, auto-save is switched back on after openEditPager turned it off, and then the
			// plan is saved.
			if (resultCode == Activity.RESULT_OK) {
				controller.getCurrentPlan().setNoAutoSave(false);
				controller.savePlan();
			} else {
				// Any result other than OK reloads the plan instead of saving it; auto-save is not
				// switched back on in this branch.
				controller.reloadCurrentPlan();
			}
		}
		else if (requestCode == RequestCodes.TEMPLATE_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				final MainActivity activity = (MainActivity) getActivity();
				// Tab index 1 is requested for the next time the activity resumes.
				activity.switchToTabOnResume(1);
			}		
		}
		else if (requestCode == RequestCodes.SAVE_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Crouton.makeText(getActivity(), R.string.str_plan_saved, Style.CONFIRM).show();
			}
		}
		// Runs for every request code, including codes not handled above.
		refresh();
	}

	/**
	 * When adding, the new StepTimer goes into the selected row if that row is a container, and
	 * otherwise into the plan itself. When editing, parent stays null; makeFlatPosition reads
	 * parent only when add is true.
	 */
	protected void editStepTimer(final boolean add,
			final int pos, final Object item) {
		StepTimer st;

		TimerContainer parent = null;
		if (add) {
			st = new StepTimer(0, 0, 0, true, true, controller.makeDefaults());

			if (pos != NO_SEL && item instanceof TimerContainer) {
				parent = (TimerContainer) item;
			} else {
				parent = controller.getCurrentPlan();
			}
		} else {
			st = (StepTimer) item;
		}

		if (add) {
			// Attached before the pager opens, so the new element already has a flat position
			// there.
			parent.addChild(st);
		}

		openEditPager(add, pos, parent);
	}
	
	/**
	 * Same flow as editStepTimer, but it creates a Loop.
	 */
	protected void editLoop(final boolean add,
			final int pos, final Object item) {
		Loop l;

		TimerContainer parent = null;
		if (add) {
			l = new Loop();

			if (pos != NO_SEL && item instanceof TimerContainer) {
				parent = (TimerContainer) item;
			} else {
				parent = controller.getCurrentPlan();
			}
		} else {
			l = (Loop) item;
		}

		if (add) {
			parent.addChild(l);
		}

		openEditPager(add, pos, parent);
	}


	/**
	 * Same flow as editStepTimer, except that when editing, parent is taken from the timer rather
	 * than left null.
	 */
	protected void editBasicTimer(final boolean add,
			final int pos, final Object item) {
		BasicTimer t;
		TimerContainer parent;

		if (add) {
			t = new BasicTimer(0, true, controller.makeDefaults());

			if (pos != NO_SEL && item instanceof TimerContainer) {
				parent = (TimerContainer) item;
			} else {
				parent = controller.getCurrentPlan();
			}

		} else {
			t = (BasicTimer) item;
			parent = t.getParent();
		}

		if (add) {
			parent.addChild(t);
		}

		openEditPager(add, pos, parent);
	}

	private void openEditPager(final boolean add,
			final int pos, final TimerContainer parent) {
		// Auto-save stays off until onActivityResult gets an OK result for EDIT_CODE.
		controller.getCurrentPlan().setNoAutoSave(true);
		Intent i = new Intent(getActivity(), EditPagerActivity.class);
		// The extra carries the flat index of the element the pager should open on.
		i.putExtra("pos", makeFlatPosition(add, pos, parent));
		startActivityForResult(i, RequestCodes.EDIT_CODE);
	}
	
	/**
	 * With no selection, the position is the adapter's last row; for example, a count of 5 gives
	 * 4. Editing keeps pos as it is. Adding to a selection gives pos plus the parent's size,
	 * measured after addChild, so the new child is included: pos 3 with a parent of size 2 gives
	 * 5.
	 */
	private int makeFlatPosition(final boolean add, final int pos, TimerContainer parent) {
		int i = pos;
		if (i == NO_SEL) {
			i = getListAdapter().getCount() - 1;
		} else {
			if (add) {
				i += parent.getSize();
			}
		}

		return i;
	}

}
