/*
 * Holds the plan loaded into the UI and the session flags, and drives the interval timer by
 * sending start, resume, pause and stop intents to ImpetusService while broadcasting interval
 * events through LocalBroadcastManager. onCreate creates the PlanDao and SoundManager, passes this
 * object and the sound manager to ImpetusService through static setters, and registers a
 * preference listener. Whenever no session is on, sound settings are rebuilt from shared
 * preferences. Plans are read, saved, cloned and deleted through PlanDao, and exported or imported
 * as XML through ImpetusWriter and ImpetusParser.
 */
package fi.pritenix.impetus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.audio.SoundManager;
import fi.pritenix.impetus.audio.SoundManagerData;
import fi.pritenix.impetus.cloud.BackupWrapper;
import fi.pritenix.impetus.common.CustomDialogBuilder;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.common.IntervalSettings;
import fi.pritenix.impetus.common.Saving;
import fi.pritenix.impetus.db.dao.PlanDao;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.log.IntervalData;
import fi.pritenix.impetus.pebble.PebbleComm;
import fi.pritenix.impetus.preferences.ImpetusPrefs;
import fi.pritenix.impetus.xml.exception.ParseException;
import fi.pritenix.impetus.xml.exception.WriteException;
import fi.pritenix.impetus.xml.parser.ImpetusParser;
import fi.pritenix.impetus.xml.writer.ImpetusWriter;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The main class.
 */
public class ImpetusApplication extends Application {

    /**
     * Kept as a string because the countdown preference is stored as a string and parsed with
     * Integer.valueOf in initSounds.
     */
    private static final String COUNTDOWN_DEFAULT = "3";

    /**
     * Callback handed on to Saving.promptNew by both newPlan overloads; it receives either the
     * saved plan's id or a failure.
     */
    public interface PlanSaveListener {
        public void planSaved(long id);

        public void planFailed();
    }

    private PlanDao planDao;

    /**
     * Cached copies of preferences, refreshed by initSounds; BeepTask plays the button beep only
     * when both sounds and buttonSounds are true.
     */
    private boolean sounds, buttonSounds, fullVersion;
    private boolean haptic, pebbleComm;

    // TODO: insulate into timing object with getter/setter?
    private boolean sessionOn = false;
    /**
     * Set true by runTimer and false by pauseTimer, resetTimer and plan loading; sessionOn itself
     * is only switched on from outside through setSessionOn.
     */
    private boolean running = false;
    public static boolean justStarted = true;
    // do not ask user for confirmation with these flags
    private boolean userConfirm = false;

    // 3 seconds of countdown by default
    private int countdownSecs;

    // plan currently loaded into UI
    private Plan plan;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public static final String FULL_PACKAGE = "fi.pritenix.impetusplus";
    public static final String LITE_PACKAGE = "fi.pritenix.impetus";

    /**
     * seenChanges is computed in onCreate by comparing the stored version code with the installed
     * one.
     */
    public static boolean seenChanges, seenTutorial;

    private IntervalSettings intervalSettings;
    private boolean uiLocked = false;
    
    SoundManager soundManager;

    public static boolean checkTts = true;

    /**
     * Tri-state: null means the backup manager check has not run yet; after the first backup()
     * call it caches the result for the process.
     */
    private static Boolean backupManagerAvailable = null;

    // custom alert dialogs, one at a time
    private AlertDialog confirmDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Ignores which key changed: any preference change refreshes the tutorial flag, sound
        // settings, backup notification and Pebble flag.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                seenTutorial = prefs.getBoolean(ImpetusPrefs.SEENTUTORIAL, false);

                // Has no effect while a session is on, so changed sound preferences only take hold
                // at the next initSounds call outside a session.
                initSounds(true, null);
                backup();
                initPebble(prefs);
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // loadResources must run before setSoundManager, otherwise the service would receive a
        // null sound manager.
        planDao = new PlanDao(this);
        loadResources();
        ImpetusService.setController(this);
        ImpetusService.setSoundManager(soundManager);
        checkVersion();
        initPebble(prefs);

        try {
            // Zero is the default for the stored value, so a first launch always counts as not
            // having seen the changes.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // if old version code is set and equal to current, user has seen news
            seenChanges = version == prefs.getInt(ImpetusPrefs.SEENCHANGES, 0);

        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so this case is treated as
            // unrecoverable.
            throw new IllegalArgumentException("Could not get app version!");
        }

        seenTutorial = prefs.getBoolean(ImpetusPrefs.SEENTUTORIAL, false);
    }

    /**
     * Build.VERSION.SDK is a string; the field is initialized at construction, before onCreate
     * calls initPebble.
     */
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    /**
     * Only ever sets pebbleComm to true; no branch clears it, so turning the preference off does
     * not disable it in this process.
     */
    private void initPebble(SharedPreferences prefs) {
        // enable Pebble communication if the user wants it and the platform supports it
        if (prefs.getBoolean(ImpetusPrefs.USEPEBBLE, false) && sdkVersion >= 9) {
            pebbleComm = true;
        }
    }

    /**
     * Once fullVersion is true the check is skipped; checkSignatures returns SIGNATURE_MATCH only
     * when both packages are installed and signed with the same certificates.
     */
    private void checkVersion() {
        if(!fullVersion) {
            int signatureMatch = getPackageManager().checkSignatures(LITE_PACKAGE, FULL_PACKAGE);
            setFullVersion(signatureMatch == PackageManager.SIGNATURE_MATCH);
        }
    }

    private void loadResources() {
        soundManager = new SoundManager(this);
    }

    /**
     * Copies every sound-related preference into a SoundManagerData and hands it to the sound
     * manager; skipped entirely while a session is on so a running session keeps its settings.
     */
    public void initSounds(boolean initAll, Activity activity) {
        if (!isSessionOn()) {    
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SoundManagerData soundData = new SoundManagerData();
            
            // For the default "3" this gives countdownSecs = 3, which skipTimer later converts to
            // milliseconds; a non-numeric stored value would throw NumberFormatException.
            countdownSecs = Integer.valueOf(prefs.getString(ImpetusPrefs.COUNTDOWN_SECS, COUNTDOWN_DEFAULT));
            soundData.countdownSecs = countdownSecs;
            sounds = prefs.getBoolean(ImpetusPrefs.SOUNDS, true);
            buttonSounds = prefs.getBoolean(ImpetusPrefs.BUTTON_SOUNDS, true);
            soundData.sounds = sounds;
            soundData.vibrate = prefs.getBoolean(ImpetusPrefs.VIBRATE, false);
            soundData.speech = prefs.getBoolean(ImpetusPrefs.SPEECH, false);
            soundData.speechNext = prefs.getBoolean(ImpetusPrefs.SPEECH_NEXT, false);
            soundData.speechCount = prefs.getBoolean(ImpetusPrefs.SPEECH_COUNT, false);
            soundData.beepMute = prefs.getBoolean(ImpetusPrefs.BEEP_MUTE, false);
            soundData.beepHalfway = prefs.getBoolean(ImpetusPrefs.BEEP_HALFWAY, false);
            soundData.speechElapsed = prefs.getBoolean(ImpetusPrefs.SPEECH_ELAPSED, false);
            soundData.workTone = prefs.getString(ImpetusPrefs.WORKTONE, null);
            soundData.restTone = prefs.getString(ImpetusPrefs.RESTTONE, null);
            soundData.finishTone = prefs.getString(ImpetusPrefs.FINISHTONE, null);
            soundData.countTone = prefs.getString(ImpetusPrefs.COUNTTONE, null);
            soundData.halfwayTone = prefs.getString(ImpetusPrefs.HALFWAYTONE, null);
            // USEMEDIA routes alerts to the music stream; otherwise the system stream is used.
            soundData.alertStream = prefs.getBoolean(ImpetusPrefs.USEMEDIA, false) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_SYSTEM;
            soundData.useRemote = prefs.getBoolean(ImpetusPrefs.USEREMOTE, false);
            
            soundManager.initPrefs(soundData, initAll, activity);
            haptic = prefs.getBoolean(ImpetusPrefs.HAPTIC, false);
        }
    }

    /**
     * Starts a new session or resumes a paused one; for a new session the plan is reset and
     * refused when its initial time is zero.
     */
    public void runTimer(Activity activity) {
        if (!sessionOn) {
            // new session
            initSounds(false, activity);
            // The reset happens before the zero-time check so getInitialTime reflects the plan's
            // starting state.
            plan.reset(1, false);

            if (plan.getInitialTime() == 0) {
                // cannot go on if initial time is zero (0)
                if (activity != null) {
                    Crouton.makeText(activity, R.string.str_no_time, Style.INFO).show();
                }
                // Broadcasting threadStopped lets listeners restore their stopped state even
                // though nothing was started.
                broadcastIntervalEvent(ServiceIntent.threadStopped(false));
                return;
            }

            broadcastIntervalEvent(ServiceIntent.tick(false));
        }
        // The service decides whether to prompt the user from this flag, read through
        // isUserConfirm.
        userConfirm = true;
        ImpetusService.setPlan(getCurrentPlan());
        // A start intent is sent only when no session exists; a resume is sent only when paused,
        // so calling this while already running sends no intent but still broadcasts
        // threadStarted.
        if (!sessionOn) {
            startService(ServiceIntent.start(this));
        } else {
            if (!running) {
                startService(ServiceIntent.resume(this));
            }
        }
        running = true;
        broadcastIntervalEvent(ServiceIntent.threadStarted());
    }

    public void beepButton() {
        new BeepTask().execute((Void)null);
    }

    /**
     * Plays the button feedback on a background thread so sound playback and vibration do not
     * block the caller.
     */
    private class BeepTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            soundManager.
            playLowBeep(sounds && buttonSounds, false);
            soundManager.vibrateShort(haptic);
            return null;
        }
    }

    /**
     * Remembers only a persisted plan so getCurrentPlan can reload it later; commit writes
     * synchronously.
     */
    public void saveDefaultSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edit = prefs.edit();
        if (plan != null && plan.isPersisted()) {
            edit.putLong(ImpetusPrefs.LASTPLAN, plan.getId());
        }
        edit.commit();
    }

    /**
     * Does nothing without a session; force is only passed on in the threadStopped broadcast.
     */
    public void pauseTimer(boolean force) {
        if (sessionOn) {
            startService(ServiceIntent.pause(this));
            running = false;
            broadcastIntervalEvent(ServiceIntent.threadStopped(force));
            soundManager.getToneManager().stopCurrentTone();
        }
    }

    public void skipTimer() {
        if (sessionOn) {
            // Skips using the countdown length in milliseconds, e.g. the default of 3 seconds
            // times MILLIS_IN_SEC.
            plan.skip(countdownSecs * ImpetusUtils.MILLIS_IN_SEC);
        }
    }

    public void resetTimer() {
        // Captured before sessionOn is cleared, because sounds, solo state and the Pebble update
        // depend on whether a session had been on.
        boolean wasSessionOn = sessionOn;

        sessionOn = false;
        boolean stopped = stopService(ServiceIntent.stop(this));
        if (wasSessionOn) {
            soundManager.stopSounds(stopped);
            soundManager.unsolo();
        }
        if (plan != null) {
            plan.reset(1, false);
        }
        broadcastIntervalEvent(ServiceIntent.threadStopped(false));
        soundManager.getToneManager().stopCurrentTone();
        running = false;

        // Listeners receive threadStopped first and then reset, in that order.
        broadcastIntervalEvent(ServiceIntent.reset());
        
        if (wasSessionOn && pebbleComm) {
            PebbleComm.ackPebble(this, PebbleComm.CHANGE_STOPPED);
        }
    }

    /**
     * Lazily loads the last used plan, defaulting to id 1, and creates a new plan when that id is
     * not found.
     */
    public Plan getCurrentPlan() {
        if (plan == null) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            long lastPlan = prefs.getLong(ImpetusPrefs.LASTPLAN, 1);
            loadPlanToCurrent(lastPlan, true);
        }
        return plan;
    }

    public List<Plan> getPlans() {
        return planDao.getPlans();
    }

    /**
     * Plans marked simple get their simple data filled in before being returned; a null result
     * passes through unchanged.
     */
    public Plan getPlan(long id) {
        Plan plan = planDao.getPlan(id);
        simplifyPlan(plan);
        return plan;
    }
    
    public void simplifyPlan(Plan plan) {
        if (plan != null && plan.isSimple()) {
            plan.setSimpleData(this);
        }
    }

    /**
     * Public overload that does nothing unless onCreate or the preference listener has enabled
     * Pebble use.
     */
    public void initPebble() {
        if (pebbleComm) {
            PebbleComm.initPebble(this);
            PebbleComm.updatePebble(this, true);
        }
    }

    /**
     * Returns true only when the plan with this id exists; when it does not and create is set, a
     * new plan becomes current but false is still returned.
     */
    public boolean loadPlanToCurrent(long id, boolean create) {
        if (sessionOn) {
            resetTimer();
        }

        plan = getPlan(id);
        boolean loaded = false;

        if (plan == null) {
            if (create) {
                // newPlanWithoutUserInput calls back into this method with create false, so the
                // recursion stops after one level.
                newPlanWithoutUserInput(true);
            } 
        } else {
            sessionOn = false;
            running = false;
            broadcastIntervalEvent(ServiceIntent.tick(false));
            loaded = true;
        }

        return loaded;
    }

    /**
     * Returns false only when no last plan is stored and plan 1 is missing, in which case a new
     * plan is created and a hint shown.
     */
    public boolean loadDefaultPlanIfNone(Activity activity) {
        boolean loaded = true;

        if (plan == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            // Uses -1 rather than 1 as the default so an unset preference can be told apart from a
            // stored id.
            long lastPlan = prefs.getLong(ImpetusPrefs.LASTPLAN, -1);
            if (lastPlan != -1) {
                plan = getPlan(lastPlan);
            } else {
                plan = getPlan(1);
                if (plan == null) {
                    newPlanWithoutUserInput(true);
                    if (activity != null) {
                        Crouton.makeText(activity, R.string.str_empty_preset_hint, Style.INFO).show();
                    }
                    loaded = false;
                }
            }
        }

        return loaded;
    }

    public void reloadCurrentPlan() {
        loadPlanToCurrent(plan.getId(), true);
    }

    public void initIntervalSettings(SharedPreferences prefs) {
        intervalSettings = new IntervalSettings(prefs, this);
    }
    
    public IntervalSettings getIntervalSettings() {
        return intervalSettings;
    }

    /**
     * Builds a default plan, saves it, then reloads it by id so the current plan is the one read
     * back through getPlan.
     */
    public void newPlanWithoutUserInput(boolean simple) {
        plan = new Plan();
        plan.setSimple(simple);
        plan.setDescription("New preset");
        plan.init(makeDefaults());            

        sessionOn = false;
        running = false;
        savePlan(plan);
        loadPlanToCurrent(plan.getId(), false);
    }

    /**
     * The plan is not saved here; Saving.promptNew takes over and reports through the listener.
     */
    public void newPlan(boolean isSimple, Activity activity, PlanSaveListener psl) {
        Plan p = new Plan();
        p.setSimple(isSimple);
        p.init(makeDefaults());            

        sessionOn = false;
        running = false;
        Saving.promptNew(activity, this, psl, p);
    }

    /**
     * Each interval label comes from the user's preference, falling back to the localized string
     * resource.
     */
    public DefaultValues makeDefaults() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return new DefaultValues(prefs.getString(ImpetusPrefs.WORKTEXT, getResources().getString(R.string.str_work)),
          prefs.getString(ImpetusPrefs.RESTTEXT, getResources().getString(R.string.str_rest)),
          prefs.getString(ImpetusPrefs.PREPTEXT, getResources().getString(R.string.str_warmup)),
          prefs.getString(ImpetusPrefs.COOLDOWNTEXT, getResources().getString(R.string.str_cooldown)));
    }

    public void newPlan(Plan plan, Activity activity, PlanSaveListener psl) {
        sessionOn = false;
        running = false;
        Saving.promptNew(activity, this, psl, plan);
    }

    public boolean isSessionOn() {
        return sessionOn;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isUiLocked() {
        return uiLocked;
    }

    public void setUiLocked(boolean uiLocked) {
        this.uiLocked = uiLocked;
    }

    public void savePlans(Collection<Plan> plans) {
        for (Plan plan : plans) {
            savePlan(plan);
        }
    }

    /**
     * A null id means the plan has never been stored, so it is inserted; otherwise the existing
     * row is updated.
     */
    public long savePlan(Plan plan) {
        long id;
        if (plan.getId() != null) {
            id = planDao.updatePlan(plan);
        } else {
            id = planDao.insertPlan(plan);
        }
        return id;
    }

    public long savePlan() {
        // Plans flagged noAutoSave are not written and keep their current id.
        if (plan.isNoAutoSave()) {            
            return plan.getId();
        }
        
        return savePlan(plan);
    }

    /**
     * The clone replaces the current plan before saving, so it is the copy that becomes current
     * and gets stored.
     */
    public long copyPlan() {
        Plan clone = plan.makeClone();
        plan = clone;
        return savePlan();
    }

    public void deletePlan(Plan plan) {
        // Deleting the current plan first swaps in a fresh plan of the same kind so the UI never
        // holds a deleted plan.
        if (plan.getId() != null && plan.getId().equals(this.plan.getId())) {
            newPlanWithoutUserInput(this.plan.isSimple());
        }
        planDao.deletePlan(plan);
    }

    public void deletePlan(long id) {
        planDao.deletePlan(id);
    }

    /**
     * Returns true when a confirmation dialog was shown and the answer will arrive later through
     * the callback; returns false when the callback was already called with true.
     */
    public boolean confirmSessionExit(Activity activity, final SessionCallback cb) {
        boolean canProceed = true;
        if (isSessionOn()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(activity);

            // Only one confirmation dialog is kept; a showing one is dismissed first, and any
            // error from dismissing is ignored.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                try {
                    confirmDialog.dismiss();
                } catch (Exception e) {
                    // nop
                }
            }

            confirmDialog = builder.setMessage(
                activity.getResources().getString(R.string.str_abandon_confirm))
                .setTitle(activity.getResources().getString(R.string.str_session_running))
                .setTitleColor(activity.getResources().getColor(R.color.pressed_impetus))
                .setDividerColor(activity.getResources().getColor(R.color.pressed_impetus))
                .setPositiveButton(R.string.str_common_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                    		int id) {
                        resetTimer();
                        cb.canProceed(true);
                    }
                }
            ).setNegativeButton(R.string.str_common_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                    		int id) {
                        cb.canProceed(false);
                    }
                }
             ).show();
            canProceed = false;
        } else {
            resetTimer();
            cb.canProceed(true);
        }
        return !canProceed;
    }

    public void initTextToSpeech() {
        soundManager.initTextToSpeech();
    }

    /**
     * Text-to-speech stays open while a session is on so spoken cues keep working.
     */
    public void closeTextToSpeech() {
        if (!sessionOn) {
            soundManager.closeTextToSpeech();
        }
    }    

    public boolean isUserConfirm() {
        return userConfirm;
    }

    public void setUserConfirm(boolean userConfirm) {
        this.userConfirm = userConfirm;
    }

    public List<Plan> parseXml(File input) throws ParseException {
        return ImpetusParser.parse(input);
    }

    public List<Plan> parseXml(byte[] input) throws ParseException {
        return ImpetusParser.parseBytes(input);
    }

    public File writeXmlToFile(String filename, long[] ids) throws WriteException {
        return ImpetusWriter.write(ids, filename, this, planDao);
    }
    
    public StringBuffer writeXmlToString(long[] ids) throws WriteException {
        return ImpetusWriter.writeString(ids, planDao);
    }

    public void setSessionOn(boolean sessionOn) {
        this.sessionOn = sessionOn;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFullVersion(boolean fullVersion) {
        this.fullVersion = fullVersion;
    }

    /**
     * Repeats the signature check on every call until the full version is detected.
     */
    public boolean isFullVersion() {
        checkVersion();
        return fullVersion;
    }

    public void onCallRinging() {
        pauseForCall();
    }

    public void onCallOffHook() {
        pauseForCall();
    }

    /**
     * Only pauses a running timer, and only when the auto-pause preference is on; it is off by
     * default.
     */
    private void pauseForCall() {
        if (isRunning() && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(ImpetusPrefs.AUTOPAUSE, false)) {
            pauseTimer(false);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public List<IntervalData> getIntervalLog() {
        return plan.getIntervalLog();
    }
    
    private void broadcastIntervalEvent(Intent intent) {
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Catches Throwable so that errors, not only exceptions, from the availability check mark the
     * backup manager as unavailable instead of propagating.
     */
    private void backup() {
        if (backupManagerAvailable == null) {
            try {
                BackupWrapper.checkAvailable();
                backupManagerAvailable = true;
            } catch (Throwable e) {
                backupManagerAvailable = false;
            }
        }
        if (backupManagerAvailable) {
            BackupWrapper wrapBackupManager = new BackupWrapper(this);
            wrapBackupManager.dataChanged();
        } else {
            Log.e("BACKUP", "Backup Manager not available, not using it now.");
        }
    }
}
