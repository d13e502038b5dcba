package fi.pritenix.impetus.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Plan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Common functionality used throughout Impetus.
 */
public class ImpetusUtils {

    public static final int SOLO_MILLIS = 1000;
    public static final int STEP_MILLIS = 1000;
    public static final int MILLIS_IN_SEC = 1000;
    public static final int MILLIS_IN_MIN = 60000;
    public static final String MIN_SEC_FORMAT = "%02d";
    public static final int NOTIFY_MILLIS = 1000;
    public static final char[] ILLEGAL_CHARACTERS = {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '"', ':'};
    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must be used from only one
     * thread at a time.
     */
    private static final DateFormat shortFormat = new SimpleDateFormat("mm:ss");
    private static final DateFormat longFormat = new SimpleDateFormat("H:mm:ss");
    private static final DateFormat hourFormat = new SimpleDateFormat("H:");
    private static final DateFormat minFormat = new SimpleDateFormat("mm:");
    private static final DateFormat secFormat = new SimpleDateFormat("ss");
    /**
     * Formatting in GMT turns a millisecond duration into clock fields counted from the epoch, so
     * 65000 gives "01:05" whatever the device time zone is.
     */
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("GMT");
    public static boolean skipRest = true;

    static {
        // The short and long formats get their zone in makeTimeText instead.
        hourFormat.setTimeZone(TIMEZONE);
        minFormat.setTimeZone(TIMEZONE);
        secFormat.setTimeZone(TIMEZONE);
    }

    /**
     * Creates a time text from millis.
     *
     * @param time        Time in millis to convert to text.
     * @param includeLong Controls whether format will be H:mm:ss or mm:ss.
     * @return String of time in H:mm:ss or mm:ss format.
     */
    public static String makeTimeText(int time, boolean includeLong) {
        String timeText;
        // 35999000 ms is 9:59:59 and 3599000 ms is 59:59. Negative or larger times are shown as
        // all zeros.
        if ((includeLong) && (time < 0 || time > Plan.MAX_TIME)) {
            timeText = "0:00:00";
        } else if (!includeLong && (time < 0 || time > TimerElement.MAX_TIME)) {
            timeText = "00:00";
        } else {
            Date date = new Date(time);
            DateFormat f;
            if (includeLong) {
                f = longFormat;
            } else {
                f = shortFormat;
            }
            f.setTimeZone(TIMEZONE);
            timeText = f.format(date);
        }
        return timeText;
    }

    /**
     * Splits a time in millis into hour, minute and second text blocks.
     *
     * @param time        Time in millis to convert to text.
     * @return TimeBlocks holding texts in H:, mm: and ss format.
     */
    public static TimeBlocks makeTimeBlocks(int time) {
        // There is no range check. "H" is the hour of the day, so 90000000 ms (25 h) gives "1:".
        Date date = new Date(time);

        TimeBlocks tb = new TimeBlocks();
        tb.hours = hourFormat.format(date);
        tb.mins = minFormat.format(date);
        tb.secs = secFormat.format(date);

        return tb;
    }

    /**
     * Creates a text for speech using {@link #makeTimeText(int, boolean)} with true.
     *
     * @param time Time in millis to convert to text.
     * @return String of time to be read by TTS.
     */
    public static String makeSpeechTimeText(int time) {
        // Leading zeros and colons are dropped and the remaining colons become spaces. "0:01:05"
        // becomes "1 05", "1:00:30" becomes "1 00 30", and 0 ms gives an empty string.
        String text = makeTimeText(time, true);
        StringBuilder trueText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // do not append if 0 and nothing was appended earlier
            if ((c != '0' && c != ':') || trueText.length() > 0) {
                // replace : with whitespace
                if (c == ':') {
                    c = ' ';
                }
                trueText.append(c);
            }
        }
        return trueText.toString();
    }

    /**
     * Retrieves drawable based on color set via Settings.
     *
     * @param timeLeft Whether time is still counting and last interval segmentation should be shown.
     * @return Drawable in color from Settings.
     */
    public static Drawable getDrawable(ImpetusApplication context, boolean working, boolean timeLeft) {
        PaintDrawable d = new PaintDrawable();
        // A finished interval takes the finished color regardless of working.
        if (!timeLeft) {
            d.getPaint().setColor(context.getIntervalSettings().colorFinished);
        } else if (working) {
            d.getPaint().setColor(context.getIntervalSettings().colorWork);
        } else {
            d.getPaint().setColor(context.getIntervalSettings().colorRest);
        }
        return d;
    }

    public static Drawable getDrawable(ImpetusApplication context, boolean working, boolean timeLeft, boolean fullScreen) {
        PaintDrawable d = new PaintDrawable();
        if (!fullScreen) {
            // When not in full screen the result is null, and callers get no drawable.
            d = null;
        } else if (!timeLeft) {
            d.getPaint().setColor(context.getIntervalSettings().colorFinished);
        } else if (working) {
            d.getPaint().setColor(context.getIntervalSettings().colorWork);
        } else {
            d.getPaint().setColor(context.getIntervalSettings().colorRest);
        }
        return d;
    }

    public static int getColor(ImpetusApplication context, boolean working) {
        // This ignores the finished state and returns only the work or rest color.
        return working ? context.getIntervalSettings().colorWork : context.getIntervalSettings().colorRest;
    }
}
