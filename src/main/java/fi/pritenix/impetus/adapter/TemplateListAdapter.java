/*
 * Adapter that shows a list of Template objects in rows inflated from template_row. It keeps the
 * row's ViewHolder in the view tag so recycled rows skip the view lookups. Each row shows the
 * template id, up to three optional text parts and a step icon.
 */
package fi.pritenix.impetus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.templates.Template;

import java.util.List;

public class TemplateListAdapter extends ArrayAdapter<Template> {

    static class ViewHolder {
        @BindView(R.id.templateId) TextView templateId;
        @BindView(R.id.templateLeft) TextView templateLeft;
        @BindView(R.id.templateRight) TextView templateRight;
        @BindView(R.id.templateMiddle) TextView templateMiddle;
        @BindView(R.id.templateIcon) ImageView templateIcon;

        public ViewHolder(View view) {
            // Fills the @BindView fields from the given row view, through the matching ViewBinding
            // class.
            ButterKnife.bind(this, view);
        }
    }

	private List<Template> items;
	private LayoutInflater inflater;

	public TemplateListAdapter(Context context, int textViewResourceId,
			List<Template> objects) {
		super(context, textViewResourceId, objects);

		this.items = objects;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Template getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Uses the template's own id instead of the position, so the id stays the same when the
		// list order changes.
		return items.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
		// The holder is created only when a fresh row is inflated; a recycled row already carries
		// one in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.template_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }

		Template o = getItem(position);

		if (o != null) {

			// Text parts that are null are hidden with GONE, so they take up no space and the
			// other parts close up.
			int emptyVis = View.GONE;

			holder.templateId.setText("" + o.getId());
			
			holder.templateLeft.setText(o.getLeft());
			holder.templateLeft
					.setVisibility(o.getLeft() != null ? View.VISIBLE
							: emptyVis);

			holder.templateMiddle.setText(o.getMiddle());
			holder.templateMiddle
					.setVisibility(o.getMiddle() != null ? View.VISIBLE
							: emptyVis);

			holder.templateRight.setText(o.getRight());
			holder.templateRight
					.setVisibility(o.getRight() != null ? View.VISIBLE
							: emptyVis);
					
			// Set in both directions on every call, so a recycled row does not keep the icon from
			// its previous template.
			holder.templateIcon.setVisibility(o.isStep() ? View.VISIBLE : View.GONE);
			
		}


		return convertView;
	}

}
