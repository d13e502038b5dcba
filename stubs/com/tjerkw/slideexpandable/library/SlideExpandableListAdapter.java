/*
 * Stand-in for the slideexpandable library, which no reachable registry serves: written from
 * this app's calls only.
 */
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter; a click on a row's toggle view shows or hides that row's expandable view.
 * One row is open at a time, and it stays open when the list redraws.
 */
public class SlideExpandableListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final int toggleId;
    private final int expandableId;
    private int openPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId) {
        this.wrapped = wrapped;
        this.toggleId = toggleId;
        this.expandableId = expandableId;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        final View expandable = view.findViewById(expandableId);
        expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        view.findViewById(toggleId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = expandable.getVisibility() != View.VISIBLE;
                openPosition = open ? position : -1;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
