/*
 * Declares the platform operations an API compatibility adapter supplies: copying part of a byte
 * array, adding a list to an ArrayAdapter, invalidating an activity's menu, applying preference
 * edits and attaching a contextual action menu callback to a ListView.
 */
package fi.pritenix.impetus.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * API compatibility wrapping adapter interface. 
 */
public interface ApiAdapter {
	abstract public byte[] copyByteArray(byte[] src, int start, int end);
	abstract public <T> void addAllToArrayAdapter(ArrayAdapter<T> adapter, List<T> data);
	abstract public void invalidMenu(Activity context);
	abstract public void applyPreferenceChanges(SharedPreferences.Editor editor);
	abstract public void configureListViewContextualMenu(Activity context, ListView listView, ContextualActionModeCallback selectionListener);
}
