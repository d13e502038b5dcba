/*
 * Runs a timed session as a foreground service: a Handler posts updateTimeTask every
 * ImpetusUtils.STEP_MILLIS, and each tick advances the static plan, broadcasts local tick intents,
 * plays sound cues and refreshes the ongoing notification. The controller, sound manager and plan
 * are static and set through the setters; a START intent arriving without a controller or sound
 * manager just stops the service. The notification's buttons send broadcasts to a receiver that
 * calls back into the controller, while onStartCommand chooses between start, pause and resume.
 * When the plan runs out, overtimeTask either keeps counting or shutdownService releases the wake
 * lock and receivers and stops the service.
 */
package fi.pritenix.impetus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import fi.pritenix.impetus.activity.MainActivity;
import fi.pritenix.impetus.audio.SoundManager;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.pebble.PebbleComm;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

public class ImpetusService extends Service {
	// Notification ID
	private static final int NOTIFICATION_ID = 1976;

	private static final String PART_WAKELOCK_TAG = "MyPartialWakeLock";

	/**
	 * These strings serve as both the IntentFilter actions and the notification PendingIntent
	 * actions, so the two must stay identical.
	 */
	private static final String INTENT_PAUSE = "PAUSE";
	private static final String INTENT_RESET = "RESET";
	private static final String INTENT_RESUME = "RESUME";

	/**
	 * Static, so they outlive this service object and must be supplied from outside before a START
	 * intent arrives.
	 */
	private static ImpetusApplication controller;
	private static SoundManager soundManager;
	private static Plan plan;

	private Handler timerHandler = new Handler();
	private PowerManager.WakeLock wakelock;
	private BroadcastReceiver notifReceiver;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notifBuilder;

	private final IBinder binder = new ImpetusBinder();

	/**
	 * Set by shutdownService and checked in onDestroy so the shutdown steps do not run a second
	 * time.
	 */
	private boolean destroyed = false;
	/**
	 * Set only in onCreate, and only when the Pebble preference is on and the SDK level is at
	 * least 9.
	 */
	private boolean pebbleComm = false;
	private boolean startPebble = false;
	/**
	 * When true, reaching the end of the plan switches to overtimeTask instead of shutting down.
	 */
	private boolean overtimeCount;

	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Lets clients bound in the same process reach this service object directly.
	 */
	public class ImpetusBinder extends Binder {
		ImpetusService getService() {
			return ImpetusService.this;
		}
	}

	/**
	 * Plays the sound cue on a background thread so the tick on the Handler's thread does not wait
	 * for audio.
	 */
	private class SoundTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			soundManager.playSound();
			return null;
		}
	}

	/**
	 * START_STICKY makes the system recreate the service and call this with a null intent, which
	 * is treated as a start. Only PAUSE is checked after START, so any other intent resumes.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* Start or resume service from notification bar etc. */

		if (intent == null || intent.getBooleanExtra(ServiceIntent.START, false)) {
			startService();
		} else if (intent.getBooleanExtra(ServiceIntent.PAUSE, false)) {
			pauseService();
		} else {
			resumeService();
		}

		// Start as sticky
		return Service.START_STICKY;
	}

	/**
	 * Preferences are read once per service object, so changes take effect only after the service
	 * is recreated.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		if (sp.getBoolean(ImpetusPrefs.USEPEBBLE, false) && sdkVersion >= 9) {
			pebbleComm = true;
			startPebble = sp.getBoolean(ImpetusPrefs.STARTPEBBLE, false);
		}

		overtimeCount = sp.getBoolean(ImpetusPrefs.OVERTIME_COUNT, false);

		createWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// shutdownService sets destroyed and calls stopSelf, which leads back here; the flag keeps
		// shutdown from running twice. A service that stopped without a controller has nothing
		// to shut down.
		if (!destroyed && notifReceiver != null)
			shutdownService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		/* Returns interface for communication */
		return binder;
	}

	/**
	 * These must be called before the service receives a START intent.
	 */
	public static void setController(ImpetusApplication controller) {
		ImpetusService.controller = controller;
	}

	public static void setSoundManager(SoundManager soundManager) {
		ImpetusService.soundManager = soundManager;
	}

	public static void setPlan(Plan plan) {
		ImpetusService.plan = plan;
	}

	/**
	 * Only creates the lock; startService acquires it and shutdownService releases it.
	 */
	private void createWakeLock() {
		/* PARTIAL: keeps cpu running after screen goes to sleep */
		if (wakelock == null)
			wakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PART_WAKELOCK_TAG);
	}

	/**
	 * Any action other than PAUSE or RESET, which in practice is RESUME, restarts the timer
	 * through runTimer(null).
	 */
	private void registerBroadcastReceiver() {
		/* Listens to notification bar button presses */
		final IntentFilter notifFilter = new IntentFilter();
		notifFilter.addAction(INTENT_PAUSE);
		notifFilter.addAction(INTENT_RESET);
		notifFilter.addAction(INTENT_RESUME);

		notifReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(INTENT_PAUSE)) {
					controller.pauseTimer(false);
				} else if (intent.getAction().equals(INTENT_RESET)) {
					controller.resetTimer();
				} else {
					controller.runTimer(null);
				}
			}
		};
		registerReceiver(notifReceiver, notifFilter);
	}

	/**
	 * Removes both tasks so neither normal nor overtime counting goes on, then swaps the
	 * notification to show the Go button. It relies on notificationManager, which is set in
	 * startService.
	 */
	private void pauseService() {
		timerHandler.removeCallbacks(updateTimeTask);
		timerHandler.removeCallbacks(overtimeTask);

		notificationManager.notify(NOTIFICATION_ID, makeNotification(true));

		if (pebbleComm)
			PebbleComm.ackPebble(controller, PebbleComm.CHANGE_PAUSED);

		soundManager.pauseSounds();
	}

	private void resumeService() {
		timerHandler.postDelayed(updateTimeTask, ImpetusUtils.STEP_MILLIS);

		if (pebbleComm)
			PebbleComm.ackPebble(controller, PebbleComm.CHANGE_STARTED);

		soundManager.playSounds();
	}

	private void startService() {
		// After a sticky restart in a new process nothing has set controller and soundManager,
		// so the service stops before it takes anything that shutdown would release.
		if (controller == null || soundManager == null)
			stopSelf();
		else {
			// A repeated START reaches this line again, so the lock is acquired only if it is not
			// already held.
			if (!wakelock.isHeld())
				wakelock.acquire();

			if (pebbleComm)
				PebbleComm.attach(controller, startPebble);

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Register a broadcast receiver to control the timer from notification
			// bar; a repeated start keeps the receivers of the first.
			if (notifReceiver == null) {
				registerBroadcastReceiver();
				soundManager.registerMediaButtonReceiver();
			}

			notifBuilder = new NotificationCompat.Builder(this);

			// If for some reason plan was destroyed, make a new one.
			if (plan == null)
				setPlan(controller.getCurrentPlan());

			// Removing the pending tick before posting keeps a repeated START from running two
			// tick chains at once.
			timerHandler.removeCallbacks(updateTimeTask);
			timerHandler.postDelayed(updateTimeTask, ImpetusUtils.STEP_MILLIS);

			/* Start service as foreground to support notification bar */
			// - displayed until service is stopped
			startForeground(NOTIFICATION_ID, makeNotification(false));

			// A sound failure is logged so the session still starts without audio.
			try {
				soundManager.playSounds();
			} catch (Exception e) {
				Log.e(getClass().getName(), "MediaPlayer failed.", e);
			}

			// shutdownService reads this flag to decide whether to pause sounds or stop them.
			controller.setSessionOn(true);

			if (pebbleComm)
				PebbleComm.ackPebble(controller, PebbleComm.CHANGE_STARTED);
		}
	}

	private void shutdownService() {
		// A session still on means the service stopped mid-session, so sounds are only paused and
		// can resume later.
		if (controller.isSessionOn())
			soundManager.pauseSounds();
		else
			soundManager.stopSounds(false);

		timerHandler.removeCallbacks(updateTimeTask);
		timerHandler.removeCallbacks(overtimeTask);
		destroyed = true;
		// Requires the receiver registered in startService; onDestroy checks notifReceiver for
		// null before calling here.
		unregisterReceiver(notifReceiver);
		soundManager.unregisterMediaButtonReceiver();

		if (wakelock.isHeld())
			wakelock.release();

		if (pebbleComm)
			PebbleComm.ackPebble(controller, PebbleComm.CHANGE_STOPPED);

		stopSelf();
	}

	/**
	 * Builds a fresh notification on every call. The progress bar runs from 0 to 100 using
	 * plan.getTotalProgress(), and the first action button is Go when paused and Pause otherwise.
	 */
	private Notification makeNotification(boolean paused) {
		// Setup session runner activity
		final Intent notificationIntent = new Intent(this, MainActivity.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Intent notificationAction;
		PendingIntent pendingNotificationAction;

		notifBuilder = new NotificationCompat.Builder(this);

		// Set properties for notification
		notifBuilder.setSmallIcon(R.drawable.notif).setContentTitle(getResources().getString(R.string.str_session_notify_bar))
		.setContentText(getResources().getString(R.string.str_session_notify_text)).setContentIntent(contentIntent).setOngoing(true)
		.setOnlyAlertOnce(true)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.str_session_notify_bar)))
		.setProgress(100, plan.getTotalProgress(), false);

		// Build PendingIntent to catch notification bar button presses
		if (paused)
			notificationAction = new Intent(INTENT_RESUME);
		else
			notificationAction = new Intent(INTENT_PAUSE);

		// Both broadcasts use request code 0, but their actions differ, so the system keeps them
		// as separate PendingIntents.
		pendingNotificationAction = PendingIntent.getBroadcast(this, 0, notificationAction, 0);
		final Intent resetAction = new Intent(INTENT_RESET);
		final PendingIntent pendingResetAction = PendingIntent.getBroadcast(this, 0, resetAction, 0);

		notifBuilder.addAction(paused ? R.drawable.go : R.drawable.pause, paused ? getResources().getString(R.string.str_go)
				: getResources().getString(R.string.str_pause), pendingNotificationAction);
		notifBuilder.addAction(R.drawable.reset, getResources().getString(R.string.str_reset), pendingResetAction);
		return notifBuilder.build();
	}

	/*
	 * Runnable for tracking interval length, updating plan runner and running
	 * notifications
	 */
	private Runnable updateTimeTask = new Runnable() {

		@Override
		public void run() {
			if (controller == null || plan == null)
				stopSelf();
			else {
				// The single & means plan.shiftTime runs on every tick, even when the user has
				// confirmed. Its result only matters when there is no confirmation: then
				// WAIT_FOR_INPUT pauses the timer and stops the chain, because nothing is
				// reposted.
				if (!controller.isUserConfirm()
						& (plan.shiftTime(1, controller.isUserConfirm()) == TimerElement.TimerState.WAIT_FOR_INPUT)) {
					controller.pauseTimer(true);
					broadcastIntervalEvent(ServiceIntent.manualPaused());
				} else {
					// The next tick is posted only while time remains, so the tick that finishes
					// the plan ends the chain.
					if (plan.hasTimeLeft())
						timerHandler.postDelayed(updateTimeTask, ImpetusUtils.STEP_MILLIS);

					// A user confirmation is consumed after one tick.
					controller.setUserConfirm(false);

					// Tell the interval viewer to update itself to new interval
					broadcastIntervalEvent(ServiceIntent.tick(false));

					// Play a sound cue if needed
					new SoundTask().execute((Void) null);

					notificationManager.notify(NOTIFICATION_ID, makeNotification(false));

					if (pebbleComm)
						PebbleComm.updatePebble(controller, false);

					if (!plan.hasTimeLeft()) {
						if (overtimeCount) {
							timerHandler.postDelayed(overtimeTask, ImpetusUtils.STEP_MILLIS);
							// Clears any pending tick so only the overtime count runs.
							timerHandler.removeCallbacks(updateTimeTask);
						} else {
							soundManager.unsolo();
							// The session is marked off before shutdownService, so there the
							// sounds are stopped rather than paused. The stop and final tick
							// broadcasts go out before the service shuts down.
							controller.setSessionOn(false);
							controller.setRunning(false);
							broadcastIntervalEvent(ServiceIntent.threadStopped(false));
							soundManager.getToneManager().stopCurrentTone();
							broadcastIntervalEvent(ServiceIntent.tick(true));

							shutdownService();
						}
					}
				}
			}
		}
	};

	/**
	 * The overtime counter is a field of this single Runnable, so it keeps adding up across every
	 * run in this service object.
	 */
	private Runnable overtimeTask = new Runnable() {

		private int overtime = 0;

		@Override
		public void run() {
			if (controller == null || plan == null) {
				stopSelf();
			} else {
				// Reposting first keeps the task repeating until pauseService or shutdownService
				// removes it.
				timerHandler.postDelayed(this, ImpetusUtils.STEP_MILLIS);

				// Tell the interval viewer to update itself to new interval
				broadcastIntervalEvent(ServiceIntent.tickOvertime(overtime));

				notificationManager.notify(NOTIFICATION_ID, makeNotification(false));

				overtime += ImpetusUtils.STEP_MILLIS;
			}
		}
	};

	/**
	 * LocalBroadcastManager delivers only to receivers inside this app's process.
	 */
	private void broadcastIntervalEvent(Intent intent) {
		// Tell the interval viewer to update itself to new interval
		final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
		broadcaster.sendBroadcast(intent);
	}
}
