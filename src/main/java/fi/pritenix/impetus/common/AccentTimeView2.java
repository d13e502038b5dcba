package fi.pritenix.impetus.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.pritenix.impetus.R;

/**
 * Time display that dims leading zero hours, minutes and seconds.
 */
public class AccentTimeView2 extends LinearLayout {

    private TextView all;

    private boolean showHours;
    private float textSize;

    /**
     * Constructor to use when creating AccentTimeViews from code.
     *
     * @param context The Context that will determine this view's theme
     */
    public AccentTimeView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.time_display2, this, true);
        onFinishInflate();
    }

    /**
     * Constructor that is called when inflating AccentTimeViews from XML files.
     *
     * @param context The Context into which Views are being inflated.
     * @param attrs   An AttributeSet of attribute values.
     */
    public AccentTimeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_display2, this, true);
    }

    /**
     * Sets time displayed on the TextView in hours:min:sec format, dimming leading zero blocks.
     *
     * @param time Time in milliseconds
     */
    public void setTime(int time) {
        TimeBlocks tb = ImpetusUtils.makeTimeBlocks(time);
        boolean zHours = false;
        boolean zMins = false;

        String text;
        // Without showHours the hour block is left out entirely. For example, 3723000 ms (1:02:03)
        // shows "02:03".
        if (showHours) {
            text = tb.hours + tb.mins + tb.secs;
        } else {
            text = tb.mins + tb.secs;
        }

        // greyCount is the length of the dimmed prefix. It relies on the fixed widths "0:" (2),
        // "00:" (3) and "00" (2). For example, with hours shown, "0:00:45" dims "0:00:", which is
        // 5 characters.
        int greyCount = 0;
        if (tb.hours.equals("0:")) {
            // When hours are hidden, a zero hour adds no characters, so nothing is dimmed yet.
            greyCount = showHours ? 2 : 0;
            zHours = true;
        }

        if (zHours && tb.mins.equals("00:")) {
            greyCount = showHours ? 5 : 3;
            zMins = true;
        }
        if (zMins && tb.secs.equals("00")) {
            greyCount = showHours ? 7 : 5;
        }

        // BufferType.SPANNABLE lets getText be cast to Spannable below. Each call sets new text,
        // which drops the previous span.
        all.setText(text, TextView.BufferType.SPANNABLE);

        if (greyCount > 0) {
            Spannable span = (Spannable) all.getText();
            int color = getResources().getColor(android.R.color.tertiary_text_dark);
            // The span covers characters [0, greyCount). The rest keeps the TextView's own color.
            span.setSpan(new ForegroundColorSpan(color), 0, greyCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Sets time displayed on the TextView using plain text.
     *
     * @param text Text to be displayed
     */
    public void setPlainText(String text) {
        // Plain text gets no span, so it is shown entirely in the default color.
        all.setText(text);
    }

    /**
     * Initiates elements after XML inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        all = (TextView) this.findViewById(R.id.timeAll);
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
        // Indices refer to the shared AccentTimeView styleable, with the same defaults as
        // AccentTimeView.
        showHours = typedArray.getBoolean(1, false);
        textSize = typedArray.getDimension(0, 24f);
        typedArray.recycle();
    }
}
