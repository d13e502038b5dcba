/*
 * Talks to a Pebble watchapp through PebbleKit, using only static methods. initPebble sends the
 * current plan's description under PRESET_KEY. ackPebble and updatePebble read the current Plan
 * from the ImpetusApplication and pass the phase name, rounds, time left and a message type to
 * sendToPebble, which packs them into one PebbleDictionary under fixed integer keys. attach can
 * start the watchapp by APP_UUID. publishWatchface copies the bundled .pbw asset to a file and
 * hands it to the phone's Pebble app.
 */
package fi.pritenix.impetus.pebble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.container.Plan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PebbleComm {
	// Message types telling the Pebble app what to display.
	public static final int CHANGE_STARTED = 0;
	public static final int CHANGE_PAUSED = 1;
	public static final int CHANGE_STOPPED = 2;
	public static final int STATUS = 3;
	public static final int WORK = 4;
	public static final int REST = 5;
    // Done with the full sequence
    public static final int FINISHED = 6;

	/**
	 * Dictionary keys under which sendToPebble and initPebble store their values; the receiving
	 * watchapp has to read the same numbers.
	 */
	private static final int PHASE_KEY = 1;
	private static final int ROUND_KEY = 2;
	private static final int TIME_KEY = 4;
	private static final int CHANGE_KEY = 3;
	/**
	 * Names the watchapp both when starting it and on every data send; PebbleReceiver passes it to
	 * its superclass so that it only gets messages from this app.
	 */
	public static final UUID APP_UUID = UUID.fromString("CA3023FF-DC97-467B-A161-F7AE32FE29E0");
	private static final int PRESET_KEY = 5;
	private static final String PEBBLE_LAUNCH_COMPONENT = "com.getpebble.android";
	private static final String PEBBLE_LAUNCH_ACTIVITY = "com.getpebble.android.ui.UpdateActivity";
	private static final String WATCHAPP_FILENAME = "pebbletus.pbw";
	private static final int BUFFER_LENGTH = 32;

    public static void attach(Context context, boolean launchInstalledPebbleApp) {
        // Only launch the Pebble app if asked to
        if (launchInstalledPebbleApp)
            PebbleKit.startAppOnPebble(context, APP_UUID);
    }

    /**
     * Resends the current phase with the status the caller passes in, instead of a type worked out
     * from the plan, whether or not the phase changed.
     */
    public static void ackPebble(ImpetusApplication app, int status) {
        Plan plan = app.getCurrentPlan();
        PhaseData phaseData = plan.getPhaseData();
        sendToPebble(app, phaseData.makePhaseNameForDisplay(), phaseData.makeRoundsForDisplay(),
                plan.getTimeLeft(), status);
    }

    public static void updatePebble(ImpetusApplication app, boolean showStatus) {
        Plan plan = app.getCurrentPlan();
        // Worked cases: a phase change into work sends WORK, or STATUS if showStatus is true. No
        // change with time still left sends nothing. No change with no time left sends FINISHED
        // with the finished string and an empty round.
        if (plan.isPhaseChange() || showStatus) {
            final PhaseData phase = plan.getPhaseData();
            int change = (plan.isPhaseWork()) ? WORK : REST;
            sendToPebble(app, phase.makePhaseNameForDisplay(), phase.makeRoundsForDisplay(),
                    plan.getTimeLeft(), (showStatus) ? PebbleComm.STATUS : change);
        } else {
            // Without a phase change, only report when the plan has no time left
            if (!plan.hasTimeLeft()) {
                sendToPebble(app, app.getResources().getString(R.string.str_finished), "",
                        plan.getTimeLeft(), FINISHED);
            }
        }
    }

    public static void initPebble(ImpetusApplication app) {
        Plan plan = app.getCurrentPlan();
        String text = plan.getDescription();
        PebbleDictionary data = new PebbleDictionary();
        // The description is cut to 10 characters the same way as in sendToPebble; a 14-character
        // description keeps only its first 10.
        data.addString(PRESET_KEY, text.substring(0, (text.length() < 10) ? text.length() : 10));
        PebbleKit.sendDataToPebble(app, APP_UUID, data);
    }

    private static void sendToPebble(ImpetusApplication app, String phase, String round, int time,
            int change) {
        // Strings are cut to at most 10 characters; time is sent in seconds
        PebbleDictionary data = new PebbleDictionary();
        // A null string is left out of the dictionary rather than sent empty. Example of the cut:
        // "Warm-up sprint" (14 characters) goes out as "Warm-up sp", while "Rest" is sent whole.
        if (null != phase) {
            data.addString(PHASE_KEY,
                    phase.substring(0, (phase.length() < 10) ? phase.length() : 10));
        }
        if (null != round) {
            data.addString(ROUND_KEY,
                    round.substring(0, (round.length() < 10) ? round.length() : 10));
        }
        // Integer division drops any part of a second that is left over.
        data.addUint32(TIME_KEY, time / ImpetusUtils.MILLIS_IN_SEC);
        // change carries one of the message-type constants declared above.
        data.addUint32(CHANGE_KEY, change);
        PebbleKit.sendDataToPebble(app, APP_UUID, data);
    }

    // Copies the bundled watchapp to the external cache and opens it in the Pebble app
    @TargetApi(8)
    public static void publishWatchface(Activity activity) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getAssets().open(WATCHAPP_FILENAME);
            File tempDir = activity.getExternalCacheDir();
            File tempFile = new File(tempDir, WATCHAPP_FILENAME);
            // Removes any copy left from an earlier run before the new file is written.
            tempFile.delete();
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[2056];
            int read;
            // Copies until read reports no more bytes. The read count, not the buffer size, bounds
            // each write, so the last partial chunk adds no stray bytes.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            in.close();
            out.flush();
            out.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(tempFile));
            // An explicit class sends the file to the Pebble app's activity rather than letting
            // the system choose. If that app is missing, startActivity throws and the
            // not-installed alert below is shown instead.
            intent.setClassName(PEBBLE_LAUNCH_COMPONENT, PEBBLE_LAUNCH_ACTIVITY);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Crouton.makeText(activity, R.string.str_pebble_app_not_installed, Style.ALERT).show();
            }
        } catch (IOException ioe) {
            // Failures opening the asset or writing the copy end here with an install-failed
            // alert, after the streams that were opened are closed.
            try {
                // Either stream may still be null if the failure came before it was opened.
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
            Crouton.makeText(activity, R.string.str_pebble_install_failed, Style.ALERT).show();
        }
    }
}
