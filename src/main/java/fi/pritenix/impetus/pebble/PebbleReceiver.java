/*
 * Receives button messages from the watchapp with APP_UUID and turns them into timer commands on
 * the ImpetusApplication. A message is handled and acknowledged only when no edit fragment is
 * visible and the USEPEBBLE preference is on; otherwise it is dropped without an ack. The up
 * button toggles between pause and run, the down button resets, and an init message replies
 * through PebbleComm with the plan description and a STATUS update.
 */
package fi.pritenix.impetus.pebble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.fragment.AbstractEditFragment;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

public class PebbleReceiver extends PebbleKit.PebbleDataReceiver {

    /**
     * DATA_KEY is the dictionary key that holds the press code, and the other constants are the
     * possible values of that code, so DATA_KEY sharing 0 with SELECT_BUTTON_KEY is no clash.
     */
    private static final int DATA_KEY = 0;
    private static final int SELECT_BUTTON_KEY = 0;
    private static final int UP_BUTTON_KEY = 1;
    private static final int INIT_KEY = 3;
    private static final int DOWN_BUTTON_KEY = 2;

    public PebbleReceiver() {
        super(PebbleComm.APP_UUID);
    }

    @Override
    public void receiveData(final Context context, int transactionId, PebbleDictionary data) {
        // Only handle button presses when Pebble use is enabled in the settings
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Do nothing while an edit fragment is visible
        if (!AbstractEditFragment.visible && pref.getBoolean(ImpetusPrefs.USEPEBBLE, false)) {
            // The ack is sent before the press is acted on.
            PebbleKit.sendAckToPebble(context, transactionId);
            int press = data.getInteger(DATA_KEY).intValue();
            final ImpetusApplication controller =
                    (ImpetusApplication) context.getApplicationContext();
            switch (press) {
                // Select is recognised but does nothing, and codes matching no case fall through
                // the switch with no effect.
                case SELECT_BUTTON_KEY:
                    break;
                case UP_BUTTON_KEY:
                    // Pause the timer if it is running, otherwise start it
                    if (controller.isRunning()) {
                        controller.pauseTimer(false);
                    } else {
                        // Loads a default plan first so that a press from the watch can start the
                        // timer even when no plan has been chosen.
                        controller.loadDefaultPlanIfNone(null);
                        controller.runTimer(null);
                    }
                    break;
                case DOWN_BUTTON_KEY:
                    controller.resetTimer();
                    break;
                case INIT_KEY:
                    // Send off the main thread
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... args) {
                            // Init Pebble and send initial state
                            PebbleComm.initPebble(controller);
                            // true forces a STATUS message carrying the current phase, even when
                            // no phase change is pending.
                            PebbleComm.updatePebble(controller, true);
                            return null;
                        }
                    }.execute();
                    break;
            }
        }
    }
}
