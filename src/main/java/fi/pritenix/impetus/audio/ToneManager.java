/*
 * Holds up to five optional ringtones (work, rest, finish, count, halfway) that replace
 * SoundManager's bundled beeps. initPrefs resolves each one from a URI string in SoundManagerData
 * and routes it to the alert stream. Each play method first stops the last tone started, plays its
 * own tone if one is configured, and reports whether it did, so SoundManager can fall back to a
 * beep.
 */
package fi.pritenix.impetus.audio;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import fi.pritenix.impetus.ImpetusApplication;

public class ToneManager 
{
	/**
	 * Ids used only to select a field in loadSound's switch; an unknown id leaves every tone
	 * unchanged.
	 */
	private static final int SOUND_WORK_TONE = 4;
	private static final int SOUND_REST_TONE = 5;
	private static final int SOUND_FINISH_TONE = 6;
	private static final int SOUND_COUNT_TONE = 7;
	private static final int SOUND_HALFWAY_TONE = 8;

	private SoundManagerData data;
	private ImpetusApplication controller;
	
	/**
	 * The last ringtone started, tracked so that a new cue can stop it first.
	 */
	private Ringtone currentTone;
	private Ringtone workTone;
	private Ringtone restTone;
	private Ringtone finishTone;
	private Ringtone countTone;
	private Ringtone halfwayTone;
	
	public ToneManager(ImpetusApplication controller)
	{
		this.controller = controller;
	}
	
	public void initPrefs(SoundManagerData data) 
	{
		this.data = data;
		loadSound(SOUND_WORK_TONE, data.workTone);
		loadSound(SOUND_REST_TONE, data.restTone);
		loadSound(SOUND_FINISH_TONE, data.finishTone);
		loadSound(SOUND_COUNT_TONE, data.countTone);
		loadSound(SOUND_HALFWAY_TONE, data.halfwayTone);
	}

	private Ringtone getTone(String string) 
	{
		Ringtone tone = null;
		// A null or blank URI string means no tone is configured for that cue; a resolved ringtone
		// is routed to data.alertStream, so initPrefs must have set data first.
		if (string != null && string.trim().length() != 0)
		{
			tone = RingtoneManager.getRingtone(controller, Uri.parse(string));
			if (tone != null)
				tone.setStreamType(data.alertStream);
		}
		return tone;
	}

	private void loadSound(int soundNr, String string)
	{
		switch (soundNr)
		{
		case SOUND_COUNT_TONE:
			countTone = getTone(string);
			break;
		case SOUND_REST_TONE:
			restTone = getTone(string);
			break;
		case SOUND_WORK_TONE:
			workTone = getTone(string);
			break;
		case SOUND_FINISH_TONE:
			finishTone = getTone(string);
			break;
		case SOUND_HALFWAY_TONE:
			halfwayTone = getTone(string);
			break;
		}
	}

	public void stopCurrentTone() 
	{
		// Only a tone that is still playing is stopped, so calling this when nothing has played
		// does nothing.
		if (currentTone != null && currentTone.isPlaying())
			currentTone.stop();
	}
	
	public boolean playWorkToneIfSet()
	{
		// Returns false without playing when no work tone is configured, and every other play
		// method follows the same stop-then-play pattern.
		stopCurrentTone();
		boolean played = false;
		if (workTone != null)
		{
			currentTone = workTone;
			workTone.play();
			played = true;
		}
		return played;
	}

	public boolean playRestToneIfSet()
	{
		stopCurrentTone();
		boolean played = false;
		if (restTone != null)
		{
			currentTone = restTone;
			restTone.play();
			played = true;
		}
		return played;
	}

	public boolean playFinishToneIfSet()
	{
		stopCurrentTone();
		boolean played = false;
		if (finishTone != null)
		{
			currentTone = finishTone;
			finishTone.play();
			played = true;
		}
		return played;
	}
	
	public boolean playCountToneIfSet()
	{
		stopCurrentTone();
		boolean played = false;
		if (countTone != null)
		{
			currentTone = countTone;
			countTone.play();
			played = true;
		}
		return played;
	}
	
	public boolean playHalfwayToneIfSet()
	{
		stopCurrentTone();
		boolean played = false;
		if (halfwayTone != null)
		{
			currentTone = halfwayTone;
			halfwayTone.play();
			played = true;
		}
		return played;
	}
}
