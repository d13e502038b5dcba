package fi.pritenix.impetus.common;

import android.content.Context;
import android.content.SharedPreferences;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

/**
 * Retrieves interval colors from preferences to be reused throughout Impetus.
 */
public class IntervalSettings {

    public int colorWork;
    public int colorRest;
    public int colorFinished;

    /**
     * Constructor for retrieving settings from Preferences.
     *
     * @param prefs   Shared preferences
     * @param context Used for retrieving defaults even on first run when no saved preferences yet exist
     */
    public IntervalSettings(SharedPreferences prefs, Context context) {
        // Values are read once here. Later preference changes take effect only in a new instance.
        // Absent keys fall back to the resource colors.
        colorWork = prefs.getInt(ImpetusPrefs.COLOR_WORK, context.getResources().getColor(R.color.red));
        colorRest = prefs.getInt(ImpetusPrefs.COLOR_REST, context.getResources().getColor(R.color.green));
        colorFinished = prefs.getInt(ImpetusPrefs.COLOR_FINISHED, context.getResources().getColor(R.color.blue));
    }
}
