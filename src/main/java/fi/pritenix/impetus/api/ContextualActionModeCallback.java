package fi.pritenix.impetus.api;

import android.view.Menu;

/**
 * ActionMode menu callback.  This should be set on the ListView to set the menu and handle
 * events if the menu item is clicked.
 */
public interface ContextualActionModeCallback {
	
	/**
	 * Prepare menu before show.
	 * 
	 * @param menu menu object from showing
	 * @param selectedPositions positions of the currently selected items
	 * @param selectedItemIds IDs of the currently selected items
	 * @param setupMode is the call made for the first time or during an update
	 */
	abstract public void onPrepare(Menu menu, int[] selectedPositions, long[] selectedItemIds, boolean setupMode);

	/**
	 * Handle click on menu item.
	 * 
	 * @param menuPosition position of the clicked item
	 * @param selectedPositions positions of the currently selected items
	 * @param selectedItemIds IDs of the currently selected items
	 * @return true if click was handled and navigation in menu should stop
	 */
	abstract public boolean onClick(int menuPosition, int[] selectedPositions, 
									long[] selectedItemIds);
}
