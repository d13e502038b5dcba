package fi.pritenix.impetus.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.pritenix.impetus.R;

/**
 * Icon button with an optional label underneath.
 */
public class CustomIconButton extends LinearLayout {

    protected TextView label;
    protected ImageView icon;
    protected int iconRes;
    protected int labelRes;

    /**
     * Constructor to use when creating CustomIconButtons from code.
     *
     * @param context The Context that will determine this view's theme
     */
    public CustomIconButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_icon_button, this, true);
        // No label was given, so onFinishInflate hides it.
        labelRes = -1;
        onFinishInflate();
        // The whole layout is made clickable and focusable so that it acts as a single button.
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Constructor that is called when inflating CustomIconButtons from XML files.
     *
     * @param context The Context into which Views are being inflated.
     * @param attrs   An AttributeSet of attribute values.
     */
    public CustomIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation places the label under the icon.
        setOrientation(VERTICAL);
        // Attributes are read before inflation so that onFinishInflate can apply iconRes and
        // labelRes.
        setAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_icon_button, this, true);
    }

    /**
     * Initiates elements after XML inflation.
     */
    @Override
    protected void onFinishInflate() {
        icon = (ImageView) this.findViewById(R.id.buttonIcon);
        icon.setImageResource(iconRes);

        label = (TextView) this.findViewById(R.id.buttonText);

        // -1 is the default when no label attribute is given. In that case the label is hidden
        // instead of keeping the layout's text.
        if (labelRes != -1) {
            label.setText(labelRes);
        } else {
            label.setVisibility(GONE);
        }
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
        // Indices 0 and 2 of the CustomIconButton styleable are read here. CustomToggleButton
        // reads indices 1 and 3.
        iconRes = typedArray.getResourceId(0, -1);
        labelRes = typedArray.getResourceId(2, -1);

        // The icon attribute is required. Without it, inflating the button throws
        // IllegalArgumentException.
        if (iconRes == -1) {
            throw new IllegalArgumentException("CustomIconButton missing attributes.");
        }
        typedArray.recycle();
    }
}
