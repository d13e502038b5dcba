package fi.pritenix.impetus.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fi.pritenix.impetus.R;

/**
 * Custom Dialog based on Impetus styling.
 * For example, the title panel is hidden when the title contains no text.
 */
@SuppressLint("ResourceAsColor")
public class CustomDialogBuilder extends AlertDialog.Builder {

    private Context context;
    private View dialogView;
    private TextView title;
    private TextView message;
    private ImageView icon;
    private View divider;

    /**
     * Constructor for creating the base of custom dialog.
     *
     * @param context The Context that will determine this view's theme
     */
    public CustomDialogBuilder(Context context) {
        super(context);

        this.context = context;

        // The layout is inflated without a parent and becomes the dialog's whole content. Title,
        // message and icon live in this view, not in AlertDialog's built-in panels.
        dialogView = View.inflate(context, R.layout.custom_dialog, null);
        // The overridden setters below write only into these views, so AlertDialog's own title and
        // message are never set.
        setView(dialogView);

        title = (TextView) dialogView.findViewById(R.id.alertTitle);
        message = (TextView) dialogView.findViewById(R.id.message);
        icon = (ImageView) dialogView.findViewById(R.id.icon);
        divider = dialogView.findViewById(R.id.titleDivider);
        // The default colors; setTitleColor and setDividerColor may change them before show.
        setTitleColor(context.getResources().getColor(R.color.pressed_impetus));
        setDividerColor(context.getResources().getColor(R.color.pressed_impetus));
    }

    /**
     * Sets color of divider below title with a color value.
     *
     * @param colorResId A color value
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setDividerColor(int colorResId) {
        // The argument is used directly as an ARGB color. A resource id must first be resolved
        // with getResources().getColor, as the constructor does.
        divider.setBackgroundColor(colorResId);
        return this;
    }

    /**
     * Sets color of divider below title with html color.
     *
     * @param colorString HTML color
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setDividerColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for strings it does not recognise, such
        // as a malformed hex value.
        divider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * Sets title from CharSequence.
     *
     * @param text The CharSequence to use as the title.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setTitle(CharSequence text) {
        // Fills the custom title only. If the title is left empty, show() hides the whole top
        // panel.
        title.setText(text);
        return this;
    }

    /**
     * Sets title from resource id.
     *
     * @param titleResId A resource identifier
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setTitle(int titleResId) {
        title.setText(titleResId);
        return this;
    }

    /**
     * Sets color of title text with a color value.
     *
     * @param colorResId A color value
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setTitleColor(int colorResId) {
        // Same rule as setDividerColor: this takes a color value, not a resource id.
        title.setTextColor(colorResId);
        return this;
    }

    /**
     * Sets color of title text with html color.
     *
     * @param colorString HTML color
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setTitleColor(String colorString) {
        title.setTextColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * Sets message text from resource id.
     *
     * @param message A resource identifier
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setMessage(int message) {
        this.message.setText(message);
        return this;
    }

    /**
     * Sets message text from CharSequence.
     *
     * @param message The CharSequence to use as the message.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setMessage(CharSequence message) {
        this.message.setText(message);
        return this;
    }

    /**
     * Sets icon from resource id.
     *
     * @param iconId A resource identifier
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setIcon(int iconId) {
        this.icon.setImageResource(iconId);
        return this;
    }

    /**
     * Sets icon from drawable.
     *
     * @param icon The Drawable to use as the icon.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public CustomDialogBuilder setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
        return this;
    }

    /**
     * Sets view using resource id.
     *
     * @param viewId A resource identifier
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setCustomView(int viewId) {
        View customView = View.inflate(context, viewId, null);
        // Each call adds another child to customPanel, so calling it twice stacks both views in
        // the FrameLayout.
        FrameLayout customPanel = (FrameLayout) dialogView.findViewById(R.id.customPanel);
        customPanel.addView(customView);
        return this;
    }

    /**
     * Sets view from view.
     *
     * @param customView The view object
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialogBuilder setCustomView(View customView) {
        FrameLayout customPanel = (FrameLayout) dialogView.findViewById(R.id.customPanel);
        // A view that already has a parent makes addView throw IllegalStateException.
        customPanel.addView(customView);
        return this;
    }

    /**
     * Creates the dialog and shows it.
     * NOTE: Remember to call this when all the components have been set.
     *
     * @return An AlertDialog with the specified attributes including Impetus styling.
     */
    @Override
    public AlertDialog show() {
        // The top panel is hidden only when the title text equals the empty String, for example
        // when setTitle was never called.
        if (title.getText().equals("")) {
            dialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        // Panel visibility is decided above, so every setter must be called before show.
        return super.show();
    }
}
