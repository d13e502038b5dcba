package fi.pritenix.impetus.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import fi.pritenix.impetus.R;

/**
 * Toggle button based on CustomIconButton.
 * setChecked method is complemented to switch icon and label when state is changed.
 */
public class CustomToggleButton extends CustomIconButton {

    private boolean checked;
    private int iconOnRes;
    private int labelOnRes;

    /**
     * Constructor to use when creating CustomToggleButtons from code.
     *
     * @param context The Context that will determine this view's theme
     */
    public CustomToggleButton(Context context) {
        super(context);
        labelOnRes = -1;
    }

    /**
     * Constructor that is called when inflating CustomToggleButtons from XML files.
     *
     * @param context The Context into which Views are being inflated.
     * @param attrs   An AttributeSet of attribute values.
     */
    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor has already read the off-state indices 0 and 2. This reads the
        // on-state resources from indices 1 and 3 of the same styleable.
        setAttributes(context, attrs);
    }

    /**
     * Retrieves XML attributes.
     *
     * @param context The Context into which Views are being inflated.
     * @param attrs   An AttributeSet of attribute values.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        // retrieve attributes
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomIconButton);
        // A missing attribute yields -1, as in CustomIconButton.
        iconOnRes = typedArray.getResourceId(1, -1);
        labelOnRes = typedArray.getResourceId(3, -1);

        if (iconOnRes == -1 || labelOnRes == -1) {
            throw new IllegalArgumentException("CustomIconButton missing attributes.");
        }
        typedArray.recycle();
    }

    /**
     * Sets button state to either on or off.
     *
     * @param isChecked whether the button should be set to on
     */
    public void setChecked(boolean isChecked) {
        // Only the icon and label change. No listener is notified here.
        // A button with no label (-1) keeps its label hidden and empty.
        if (isChecked) {
            icon.setImageResource(iconOnRes);
            if (labelOnRes != -1)
                label.setText(labelOnRes);
        } else {
            icon.setImageResource(iconRes);
            if (labelRes != -1)
                label.setText(labelRes);
        }
        // The field is updated after the views, so isChecked reports the new state once this
        // returns.
        checked = isChecked;
    }

    /**
     * Gets button state as boolean.
     *
     * @return true if button is on
     */
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener that calls isChecked
        // already sees the new value.
        this.toggleChecked();
        return super.performClick();
    }

    /**
     * Swap current checked state to the opposite.
     */
    private void toggleChecked() {
        setChecked(!checked);
    }
}
