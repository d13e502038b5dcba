/*
 * Defines a dialog-based preference whose dialog is inflated from the seekbar_dialog layout, with
 * OK and Cancel buttons and no icon. Subclasses can reach the slider inside that dialog through
 * the static getSeekBar helper.
 */
package fi.pritenix.impetus.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import fi.pritenix.impetus.R;

public class SeekBarPreference extends DialogPreference {
    public SeekBarPreference(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // The dialog layout must contain a view with id seekbar for getSeekBar to find it.
        setDialogLayoutResource(R.layout.seekbar_dialog);
        setPositiveButtonText(R.string.str_common_ok);
        setNegativeButtonText(R.string.str_common_cancel);
        setDialogIcon(null);
    }

    /**
     * Only defers to the superclass, so binding adds nothing beyond the standard dialog behaviour.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    /**
     * Returns null if no view has that id, and throws ClassCastException if the view found is not
     * a SeekBar.
     */
    protected static SeekBar getSeekBar(View dialogView) {
        return (SeekBar) dialogView.findViewById(R.id.seekbar);
    }

}
