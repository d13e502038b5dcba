/*
 * The settings screen, built from the preferences XML. A click on the entry keyed pebble_install
 * is handled here and sends the watch face to the Pebble app; every other click goes to the
 * default handling.
 */
package fi.pritenix.impetus.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.pebble.PebbleComm;

/**
 * The settings screen.
 */
public class ImpetusPreferenceActivity extends PreferenceActivity {

    private static final String PEBBLE_INSTALL = "pebble_install";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (PEBBLE_INSTALL.equals(preference.getKey())) {
            PebbleComm.publishWatchface(this);
            // Returning true marks the click as handled, so the framework does nothing more with
            // it.
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }
}
