/*
 * Builds a popup with two volume sliders and a button that opens a session and then the playlist
 * screen. initContent reads the "usemedia" preference to show or hide the notification-volume row.
 * It binds each SeekBar to its own SeekBarVolumizer and shows the button only when the application
 * reports a session is available. The one constructor passes null for both base-class arguments,
 * so anchor, context and activity come from the base class.
 */
package fi.pritenix.impetus.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.SessionCallback;
import fi.pritenix.impetus.activity.PlaylistActivity;

public class RepPopupWindow extends BetterPopupWindow
{
	ImpetusApplication app;
	
	@Override
	protected final void initContent()
	{
		// The application context is cast to ImpetusApplication, which supplies the session check
		// and openSession used below.
		app = (ImpetusApplication) anchor.getContext().getApplicationContext();
		
		boolean useMedia = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext())
				.getBoolean("usemedia", false);

		LayoutInflater inflate = (LayoutInflater) anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup layout = (ViewGroup) inflate.inflate(R.layout.popup_sound, null);

		final View notifVolume = layout.findViewById(R.id.lNotiifVolume);

		// When "usemedia" is true the notification row is hidden, leaving only the music-stream
		// slider visible.
		notifVolume.setVisibility(useMedia ? View.GONE : View.VISIBLE);

		SeekBar notification = (SeekBar) layout.findViewById(R.id.sbMusic);
		// The bar with id sbMusic drives the system stream. The volumizer wires itself as the
		// bar's listener, so no reference is kept here.
		new SeekBarVolumizer(context, notification, AudioManager.STREAM_SYSTEM);

		SeekBar media = (SeekBar) layout.findViewById(R.id.sbAlarm);
		new SeekBarVolumizer(context, media, AudioManager.STREAM_MUSIC);
		
		Button settings = (Button) layout.findViewById(R.id.bSettings);
		// The visibility is decided once, when the content is built, and is not rechecked later.
		settings.setVisibility(app.isSessionAvailable() ?
				View.VISIBLE : View.GONE);
		
		settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				app.openSession((Activity) anchor.getContext(), new SessionCallback()
				{
					@Override
					public void onResult(final boolean result)
					{
						if (result)
						{
							Intent intent = new Intent(activity,
									PlaylistActivity.class);
							
							// The popup is dismissed before the activity starts, so it does not
							// remain over the new screen.
							dismiss();
							
							activity.startActivity(intent);
						}
					}
				});
			}
		});

		setContentView(layout);
	}

	@SuppressWarnings("unused")
	protected RepPopupWindow()
	{
		super(null, null);
	}
}
