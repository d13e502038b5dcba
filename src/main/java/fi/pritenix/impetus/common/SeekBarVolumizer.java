/*
 * Binds a SeekBar to one audio stream in both directions. User drags are posted to a main-thread
 * Handler that sets the stream volume. A ContentObserver on that stream's volume setting pushes
 * outside changes back into the bar. The constructor does all the wiring.
 */
package fi.pritenix.impetus.common;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.SeekBar;

/**
 * Keeps a SeekBar in sync with the volume of an audio stream
 */
public class SeekBarVolumizer implements SeekBar.OnSeekBarChangeListener, Runnable
{
	Context context;
	private Handler handler = new Handler();
	private AudioManager audioManager;
	int streamType;
	SeekBar seekBar;
	private int lastVolume;
	/**
	 * Stays -1 until the first user move. run is posted only after this is set, so it never
	 * applies -1.
	 */
	private int pendingVolume = -1;

	private ContentObserver volumeObserver = new ContentObserver(handler)
	{
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);

			if (seekBar == null)
			{
				return;
			}

			// A missing setting gives -1, which is ignored so the bar keeps its current position.
			int volume = Settings.System.getInt(context.getContentResolver(),
					Settings.System.VOLUME_SETTINGS[streamType], -1);

			if (volume >= 0)
			{
				seekBar.setProgress(volume);
			}
		}
	};

	public SeekBarVolumizer(Context context, SeekBar seekBar, int streamType)
	{
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.streamType = streamType;
		this.seekBar = seekBar;

		// The max is set before the progress so that setProgress is clamped against the stream's
		// real range and not the SeekBar default.
		seekBar.setMax(audioManager.getStreamMaxVolume(this.streamType));

		lastVolume = audioManager.getStreamVolume(this.streamType);
		seekBar.setProgress(lastVolume);

		// Progress set from the observer arrives with fromUser false and is ignored, so outside
		// changes are not written back to the stream.
		seekBar.setOnSeekBarChangeListener(this);

		this.context.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[this.streamType]), false,
				volumeObserver);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (!fromUser)
		{
			return;
		}

		pendingVolume = progress;
		// Removing any queued run first means fast drags are merged into one setStreamVolume call
		// carrying the latest value.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	public void run()
	{
		// Flags 0 means no system volume UI and no feedback sound.
		audioManager.setStreamVolume(streamType, pendingVolume, 0);
	}

	public static class VolumeStore
	{
		public int volume = -1;
		public int lastVolume = -1;
	}
}
