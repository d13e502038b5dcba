/*
 * Plays the audible and tactile cues of a timed workout: beeps from a SoundPool or user ringtones
 * through ToneManager, spoken phase names, countdown numbers and elapsed time through
 * TextToSpeech, and vibrations, while PlaylistManager handles work and rest music. The constructor
 * builds the beep pool on the system stream, but initPrefs must then supply SoundManagerData
 * before playSound, the vibrate methods or the remote methods run, because they all read it. Each
 * playSound call picks a cue from the current Plan's time left and phase state. Alerts and speech
 * may mute the music stream through solo, and unsolo restores it after a delay, often from the
 * speech completion callback.
 */
package fi.pritenix.impetus.audio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.SparseIntArray;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.preferences.ImpetusPrefs;
import fi.pritenix.impetus.remote.RemoteControlReceiver;

import java.util.HashMap;
import java.util.Locale;

/**
 * Registers itself as both TTS listeners, so onInit finishes engine setup and onUtteranceCompleted
 * sequences the elapsed-time speech and the music restore.
 */
public class SoundManager implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener 
{
	/**
	 * Keys under which the three bundled beeps are stored in soundPoolMap.
	 */
	private static final int SOUND_BEEP_LOW = 1;
	private static final int SOUND_BEEP_HIGH = 2;
	private static final int SOUND_BEEP_LONG = 3;
		
	/**
	 * Vibration lengths in milliseconds, as passed to Vibrator.vibrate.
	 */
	private static final int VIBRATE_SHORT = 100;
	private static final int VIBRATE_MEDIUM = 500;
	private static final int VIBRATE_LONG = 1000;
	
	/**
	 * Utterance ids stored in speechParams so that onUtteranceCompleted can tell which spoken item
	 * just ended.
	 */
	private static final String UTTER_ID_THIS = "this";
	private static final String UTTER_ID_NEXT = "next";
	private static final String UTTER_ID_ELAPSED = "elap";
	
	private static final int PRIORITY = 1;
	
	AudioManager audioManager;
	private TextToSpeech textToSpeech;
	
	private SoundPool soundPool;
	private int alertStream;
	private SparseIntArray soundPoolMap;

	private ImpetusApplication controller;
	private PlaylistManager playlistManager;
	private ToneManager toneManager;
	
	private SoundManagerData data;
	/**
	 * Shared TTS parameters: initPrefs sets the stream key, and most speak calls overwrite the
	 * utterance id just before speaking.
	 */
	HashMap<String, String> speechParams = new HashMap<String, String>();

	@SuppressWarnings("deprecation")
	public SoundManager(ImpetusApplication context)
	{
		this.controller = context;
		
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		playlistManager = new PlaylistManager(context);
		toneManager = new ToneManager(context);
		
		setAlertStream(AudioManager.STREAM_SYSTEM);
		playlistManager.loadPlaylists();
	}

	public PlaylistManager getPlaylistManager()
	{
		return playlistManager;
	}

	public ToneManager getToneManager()
	{
		return toneManager;
	}
	
	public void initTextToSpeech()
	{
		if (textToSpeech == null)
			textToSpeech = new TextToSpeech(controller, this);
	}
	
	public void closeTextToSpeech() 
	{
		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	public void setAlertStream(int alertStream)
	{
		this.alertStream = alertStream;
		// The pool plays at most four samples at once, and the three beeps are loaded into it in
		// the background.
		soundPool = new SoundPool(4, alertStream, 100);
		soundPoolMap = new SparseIntArray();
		soundPoolMap.put(SOUND_BEEP_LOW, soundPool.load(controller, R.raw.beep_low, PRIORITY));
		soundPoolMap.put(SOUND_BEEP_HIGH, soundPool.load(controller, R.raw.beep_high, PRIORITY));
		soundPoolMap.put(SOUND_BEEP_LONG, soundPool.load(controller, R.raw.beep_long, PRIORITY));
	}

	public void initPrefs(SoundManagerData data, boolean initAll, Activity activity) 
	{
		this.data = data;
		
		alertStream = data.alertStream;
		// alerts on the music stream would be silenced by muting music, so turn muting off
		if (alertStream == AudioManager.STREAM_MUSIC && data.beepMute)
		{
			data.beepMute = false;
			if (activity != null)
				Crouton.makeText(activity, R.string.str_mute_off, Style.ALERT).show();
		}
		
		// initAll rebuilds the beep pool and the ringtones on the chosen stream and routes speech
		// there, while playlist settings are refreshed on every call.
		if (initAll)
		{
			soundPool.release();
			soundPool = new SoundPool(4, data.alertStream, 100);
			soundPoolMap = new SparseIntArray();
			soundPoolMap.put(SOUND_BEEP_LOW, soundPool.load(controller, R.raw.beep_low, PRIORITY));
			soundPoolMap.put(SOUND_BEEP_HIGH, soundPool.load(controller, R.raw.beep_high, PRIORITY));
			soundPoolMap.put(SOUND_BEEP_LONG, soundPool.load(controller, R.raw.beep_long, PRIORITY));
	        final String alarmStreamType = String.valueOf(data.alertStream);
	        speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, alarmStreamType);
	        
	        toneManager.initPrefs(data);
		}
		playlistManager.initPrefs(data);
	}

	public void playSounds() 
	{
		Plan plan = controller.getCurrentPlan();
		playlistManager.playWorkSong(plan.isPhaseWork(), controller.isSessionOn());
		playlistManager.playRestSong(!plan.isPhaseWork(), controller.isSessionOn());
	}

	public void stopSounds(boolean serviceAlsoStoppedThis) 
	{
		playlistManager.stopWorkSong(serviceAlsoStoppedThis);
		playlistManager.stopRestSong(serviceAlsoStoppedThis);
	}
	
	public void pauseSounds()
	{
		playlistManager.pauseWorkSong();
		playlistManager.pauseRestSong();
	}

	public void playSound()
	{
		Plan plan = controller.getCurrentPlan();
		int timeLeft = plan.getTimeLeft();
		
		// Beeps play at the alert stream's current level as a fraction of its maximum, so level 5
		// of 15 gives 0.33 on both channels.
		float curVolume = audioManager.getStreamVolume(alertStream);
		float maxVolume = audioManager.getStreamMaxVolume(alertStream);
		float leftVolume = curVolume / maxVolume;
		float rightVolume = curVolume / maxVolume;
		final float normal_playback_rate = 1f;
		final float long_playback_rate = 2f;
		final float short_playback_rate = 0.7f;
		final int no_loop = 0;
		
		// Countdown window: with countdownSecs 3, any call with at most 3 s left counts down, and
		// a call at exactly 4 s left speaks the next phase's name instead.
		if (data.countdownSecs > 0 && timeLeft > 0)
		{
			int countdownMillis = data.countdownSecs * ImpetusUtils.MILLIS_IN_SEC;
			if (timeLeft <= countdownMillis)
			{
				if (data.speechCount)
					playText(""+timeLeft/ImpetusUtils.MILLIS_IN_SEC, data.speechCount);
				else
					playCountSound(leftVolume, rightVolume, PRIORITY, no_loop, normal_playback_rate, (data.beepMute && timeLeft == countdownMillis)); 
			}
			else if (timeLeft == (data.countdownSecs + 1) * ImpetusUtils.MILLIS_IN_SEC) {
				playNextText(plan, data.speechNext);
			}
		}
		// At a phase change the cue itself solos only when there is no countdown, because
		// otherwise the countdown has already muted the music.
		if (plan.isPhaseChange())
		{
			if (plan.isPhaseWork())
			{
				playWorkSound(leftVolume, rightVolume, PRIORITY, long_playback_rate, (data.beepMute && data.countdownSecs == 0));
				playlistManager.changeRestToWork();
			}
			else
			{
				playRestSound(leftVolume, rightVolume, PRIORITY, normal_playback_rate, (data.beepMute && data.countdownSecs == 0));
				playlistManager.changeWorkToRest();
			}
			vibrateMedium();
			
			// Without phase speech this call may end with nothing spoken, so the music restore is
			// scheduled here; with speech, the elapsed time is chained from onUtteranceCompleted
			// instead.
			if (!data.speech)
				unsolo();
			playText(plan, data.speech);
			if (!data.speech)
				playElapsedTime(plan, data.speechElapsed);
		}
		else if (!plan.hasTimeLeft())
		{
			playFinishSound(leftVolume, rightVolume, PRIORITY, short_playback_rate, (data.beepMute && data.countdownSecs == 0));
			playFinishText(data.speech);
			vibrateLong();
		}
		else if (data.beepHalfway && plan.isHalfway())
		{
			playHalfway(leftVolume, rightVolume, PRIORITY, normal_playback_rate);
			vibrateShort(data.vibrate);
		}
	}
	

	/**
	 * Lets callers outside the timer flow play one low beep at the alert stream's current volume.
	 */
	public void playLowBeep(boolean sounds, boolean beepMute)
	{
		float curVolume = audioManager.getStreamVolume(alertStream);
		float maxVolume = audioManager.getStreamMaxVolume(alertStream);
		float leftVolume = curVolume / maxVolume;
		float rightVolume = curVolume / maxVolume;
		final float normal_playback_rate = 1f;
		final int no_loop = 0;
		
		playLowBeep(sounds, leftVolume, rightVolume, PRIORITY, no_loop, normal_playback_rate, beepMute);
	}


	/**
	 * vibrateLong and vibrateMedium read data.vibrate, while vibrateShort takes the flag from its
	 * caller.
	 */
	public void vibrateLong()
	{
		if (data.vibrate)
			vibrator.vibrate(VIBRATE_LONG);
	}

	public void vibrateMedium()
	{
		if (data.vibrate)
			vibrator.vibrate(VIBRATE_MEDIUM);
	}
	
	public void vibrateShort(boolean vibrate) 
	{
		if (vibrate)
			vibrator.vibrate(VIBRATE_SHORT);
	}

	/**
	 * Platform API level parsed from the legacy string field, used to guard the media-button calls
	 * that need level 8.
	 */
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	@TargetApi(8)
	public void registerMediaButtonReceiver() 
	{
		// Routes hardware media buttons to RemoteControlReceiver only when remote use is enabled.
		if (data.useRemote && sdkVersion >= 8)
			audioManager.registerMediaButtonEventReceiver(new ComponentName(controller.getPackageName(), RemoteControlReceiver.class.getName()));
	}

	@TargetApi(8)
	public void unregisterMediaButtonReceiver()
	{
		if (data.useRemote && sdkVersion >= 8)
			audioManager.unregisterMediaButtonEventReceiver(new ComponentName(controller.getPackageName(), RemoteControlReceiver.class.getName()));
	}

	/**
	 * soloed stays true until soloTask runs, so repeated solo calls during a cue sequence keep the
	 * first saved musicVolume.
	 */
	private boolean soloed;
	private int musicVolume;

	/**
	 * Created with no arguments, so soloTask runs on the looper of the thread that built this
	 * object.
	 */
	private Handler soloHandler = new Handler();
	
	// restores the music volume saved by solo()
	private Runnable soloTask = new Runnable() {
		@Override
		public void run() 
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			soloed = false;
		}
	};
	
	private void playFinishSound(float leftVolume, float rightVolume, int priority, float playbackRate, boolean beepMute) 
	{
		if (data.sounds)
		{
			solo(beepMute);
			
			// A configured ringtone replaces the beep, and the bundled beep plays only when
			// ToneManager has none.
			boolean playedTone = toneManager.playFinishToneIfSet();
			if (playedTone == false)
			{
				// A loop value of n plays the sample n extra times, so the long beep sounds three
				// times here.
				final int loop_twice = 2;
				soundPool.play(SOUND_BEEP_LONG, leftVolume, rightVolume, priority, loop_twice, playbackRate);
			}
		}
	}

	private void playRestSound(float leftVolume, float rightVolume, int priority, float normal_playback_rate, boolean beepMute) 
	{
		if (data.sounds)
		{
			solo(beepMute);
			
			boolean playedTone = toneManager.playRestToneIfSet();
			if (playedTone == false)
			{
				// The long beep sounds twice for rest.
				final int loop_once = 1;
				soundPool.play(SOUND_BEEP_LONG, leftVolume, rightVolume, priority, loop_once, normal_playback_rate);
			}
		}
	}

	private void playWorkSound(float leftVolume, float rightVolume, int priority, float normal_playback_rate, boolean beepMute) 
	{
		if (data.sounds)
		{
			solo(beepMute);
			
			boolean playedTone = toneManager.playWorkToneIfSet();
			if (playedTone == false)
			{
				// The high beep sounds five times for work.
				final int loop_4_times = 4;
				soundPool.play(SOUND_BEEP_HIGH, leftVolume, rightVolume, priority, loop_4_times, normal_playback_rate);
			}
		}
	}

	private void playCountSound(float leftVolume, float rightVolume, int priority, int no_loop, float normal_playback_rate, boolean beepMute) 
	{
		if (data.sounds)
		{
			solo(beepMute);
			
			boolean playedTone = toneManager.playCountToneIfSet();
			if (playedTone == false)
				soundPool.play(SOUND_BEEP_LOW, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
		}
	}

	private void playLowBeep(boolean sounds, float leftVolume, float rightVolume, int priority, int no_loop, float normal_playback_rate, boolean beepMute) 
	{
		if (sounds)
		{
			solo(beepMute);
			soundPool.play(SOUND_BEEP_LOW, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
		}
	}

	/**
	 * The halfway cue never mutes the music.
	 */
	private void playHalfway(float leftVolume, float rightVolume, int priority, float normal_playback_rate) 
	{
		if (data.sounds)
		{
			boolean playedTone = toneManager.playHalfwayToneIfSet();
			if (playedTone == false)
			{
				final int loop_once = 1;
				playLowBeep(data.sounds, leftVolume, rightVolume, priority, loop_once, normal_playback_rate, false);
			}
		}
	}

	private void playText(Plan plan, boolean speech)
	{
		// QUEUE_FLUSH drops any utterance still queued, so each new announcement cuts off the
		// previous one.
		if (speech && textToSpeech != null) 
		{
			solo(data.beepMute);
			speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTER_ID_THIS);
			textToSpeech.speak(plan.getPhaseData().makeCurrentDataForSpeech(), TextToSpeech.QUEUE_FLUSH, speechParams);
		}
	}

	private void playFinishText(boolean speech)
	{
		if (speech && textToSpeech != null) 
		{
			// The finish text is user-configurable and is read from the default preferences on
			// each call, falling back to the bundled string; this path does not solo the music.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller);
			final String fin = prefs.getString(ImpetusPrefs.FINISHEDTEXT, controller.getResources().getString(R.string.str_finished));
			speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTER_ID_THIS);
			textToSpeech.speak(fin, TextToSpeech.QUEUE_FLUSH, speechParams);
		}
	}

	private void playNextText(Plan plan, boolean speech) 
	{
		if (speech && textToSpeech != null) 
		{
			// Nothing is spoken, and the music is not muted, when there is no next phase.
			PhaseData next = plan.getNextPhaseData(true);
			if (next != null)
			{
				solo(data.beepMute);
				speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTER_ID_NEXT);
				textToSpeech.speak(next.getPhaseName(), TextToSpeech.QUEUE_FLUSH, speechParams);
			}
		}
	}

	private void playText(String text, boolean speech)
	{
		if (speech&& textToSpeech != null) 
		{
			solo(data.beepMute);
			// No utterance id is set here, so count numbers carry whichever id the previous speak
			// stored.
			textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
		}
	}

	private void playElapsedTime(Plan plan, boolean speech) 
	{
		if (speech && textToSpeech != null) 
		{
			solo(data.beepMute);
			speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTER_ID_ELAPSED);
			textToSpeech.speak(ImpetusUtils.makeSpeechTimeText(plan.getTotalTimeElapsed(true)), TextToSpeech.QUEUE_FLUSH, speechParams);
		}
	}

	@Override
	public void onInit(int status) 
	{
		// On failure the engine is shut down and dropped, so every speak path skips speech; the
		// null check on success covers an engine that was closed before this callback arrived.
		if (status != TextToSpeech.SUCCESS) 
		{
			closeTextToSpeech();
			Toast.makeText(controller, R.string.str_tts_init_error, Toast.LENGTH_LONG).show();
		}
		else if (textToSpeech != null)
		{
			textToSpeech.setLanguage(Locale.getDefault());
			textToSpeech.setOnUtteranceCompletedListener(this);
		}
	}
	
	private Vibrator vibrator;
	
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		// After "next" the music stays muted, because the countdown follows. It is restored after
		// the phase text or elapsed time, or at once when beeps are off; not after a phase text
		// that the elapsed time follows.
		if ((!data.sounds || utteranceId.equals(UTTER_ID_THIS) || utteranceId.equals(UTTER_ID_ELAPSED))
				&& !(utteranceId.equals(UTTER_ID_THIS) && data.speechElapsed))
			unsolo();
		
		// Completing the phase text chains the elapsed-time announcement, which playElapsedTime
		// skips unless speechElapsed is on.
		if (utteranceId.equals(UTTER_ID_THIS))
		{
			Plan plan = controller.getCurrentPlan();
			playElapsedTime(plan, data.speechElapsed);
		}
	}
	
	// silences the music stream so alerts can be heard
	private void solo(boolean solo)
	{
		if (solo && !soloed)
		{
			// Saves the music level so that soloTask can restore it later.
			musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			soloed = true;
		}
	}
	
	public void unsolo() 
	{
		// The restore waits SOLO_MILLIS, and nothing is posted when the music was never muted.
		if (soloed)
			soloHandler.postDelayed(soloTask, ImpetusUtils.SOLO_MILLIS);
	}
}
