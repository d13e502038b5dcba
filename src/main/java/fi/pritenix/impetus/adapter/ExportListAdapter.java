/*
 * Wraps a list of plans so a ListView shows their descriptions and reports each row's plan id as
 * its item id.
 */
package fi.pritenix.impetus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fi.pritenix.impetus.element.container.Plan;

import java.util.List;

/**
 * Checkable rows of plan names; an item's id is its plan's id.
 */
public class ExportListAdapter extends ArrayAdapter<Plan> {

    public ExportListAdapter(Context context, int resource, List<Plan> plans) {
        super(context, resource, plans);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the plan's database id, not its position in the list.
        return getItem(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // With stable ids, a ListView in choice mode can report checked rows through
        // getCheckedItemIds as plan ids.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent adapter inflates or reuses the row and fills it with the item's toString. The
        // text is then replaced with the description. The row resource must therefore be a plain
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDescription());
        return view;
    }
}
