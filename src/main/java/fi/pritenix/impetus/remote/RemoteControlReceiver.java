/*
 * Receives media button broadcasts and toggles the session through the application. A running
 * timer is paused; otherwise loadDefaultPlanIfNone is called and then the timer is run, both with
 * null callbacks.
 */
package fi.pritenix.impetus.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import fi.pritenix.impetus.ImpetusApplication;

/**
 * Headset and media buttons: play/pause or the hook key pauses a running session or starts one.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key down counts, so a press that also sends key up toggles just once; a
            // broadcast with no key event is ignored.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                int code = event.getKeyCode();
                // Hook, play/pause, play and pause keys all act alike, so a pause key pressed
                // while stopped still starts the timer.
                if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || code == KeyEvent.KEYCODE_HEADSETHOOK
                        || code == KeyEvent.KEYCODE_MEDIA_PLAY || code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    ImpetusApplication controller = (ImpetusApplication) context.getApplicationContext();
                    if (controller.isRunning()) {
                        controller.pauseTimer(false);
                    } else {
                        controller.loadDefaultPlanIfNone(null);
                        controller.runTimer(null);
                    }
                }
            }
        }
    }
}
