package fi.pritenix.impetus.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.pritenix.impetus.R;

/**
 * Time display that dims leading zero hours, minutes and seconds.
 */
public class AccentTimeView extends LinearLayout {

    private TextView hours;
    private TextView mins;
    private TextView secs;

    private boolean showHours;
    private float textSize;

    /**
     * Constructor to use when creating AccentTimeViews from code.
     *
     * @param context The Context that will determine this view's theme
     */
    public AccentTimeView(Context context) {
        super(context);
        // With no attributes the defaults apply: showHours false and the default textSize.
        setAttributes(context, null);
        LayoutInflater.from(context).inflate(R.layout.time_display, this, true);
        onFinishInflate();
    }

    /**
     * Constructor that is called when inflating AccentTimeViews from XML files.
     *
     * @param context The Context into which Views are being inflated.
     * @param attrs   An AttributeSet of attribute values.
     */
    public AccentTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before the children exist, because onFinishInflate applies
        // textSize and showHours to them.
        setAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_display, this, true);
    }

    /**
     * Sets time displayed on the TextViews in hours:min:sec blocks, dimming leading zero blocks.
     *
     * @param time Time in milliseconds
     */
    public void setTime(int time) {
        // Blocks come out as "H:", "mm:" and "ss". For example, 65000 ms gives "0:", "01:" and
        // "05".
        TimeBlocks tb = ImpetusUtils.makeTimeBlocks(time);
        boolean zHours = false;
        boolean zMins = false;

        // Every branch sets a color, so a block dimmed by an earlier call turns white again when
        // its value changes.
        if (tb.hours.equals("0:")) {
            hours.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
            zHours = true;
        } else {
            hours.setTextColor(getResources().getColor(R.color.white));
        }

        // Minutes dim only when the hour is also zero, so "1:00:05" keeps "00:" bright. Seconds
        // need both higher blocks zero, so 0 ms dims all three.
        if (zHours && tb.mins.equals("00:")) {
            mins.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
            zMins = true;
        } else {
            mins.setTextColor(getResources().getColor(R.color.white));
        }
        if (zMins && tb.secs.equals("00")) {
            secs.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
        } else {
            secs.setTextColor(getResources().getColor(R.color.white));
        }

        hours.setText(tb.hours);
        mins.setText(tb.mins);
        secs.setText(tb.secs);
    }

    /**
     * Sets time displayed on the TextViews using plain text.
     *
     * @param text Text to be displayed
     */
    public void setPlainText(String text) {
        // Only secs stays visible. setTime never changes visibility, so the hidden blocks stay
        // hidden after a later setTime.
        hours.setVisibility(GONE);
        mins.setVisibility(GONE);
        secs.setText(text);
    }

    /**
     * Initiates elements after XML inflation.
     */
    @Override
    protected void onFinishInflate() {
        hours = (TextView) this.findViewById(R.id.timeHours);
        mins = (TextView) this.findViewById(R.id.timeMins);
        secs = (TextView) this.findViewById(R.id.timeSecs);

        // getDimension returns pixels, hence COMPLEX_UNIT_PX. A scaled unit here would scale the
        // size a second time.
        hours.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mins.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secs.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Only the hour block depends on showHours. Minutes and seconds are always visible.
        hours.setVisibility(showHours ? VISIBLE : GONE);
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
                context.obtainStyledAttributes(attrs, R.styleable.AccentTimeView);
        // 0 and 1 are positions in R.styleable.AccentTimeView, so reordering that styleable
        // changes which value is read. If an attribute is absent, hours are hidden and the text is
        // 24 px.
        showHours = typedArray.getBoolean(1, false);
        textSize = typedArray.getDimension(0, 24f);
        typedArray.recycle();
    }
}
