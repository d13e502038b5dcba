/*
 * Lets the user assign media-store playlists to the work and rest timers by dragging list rows
 * onto two drop areas. onCreate fills the drag list with playlists, registers the two drop views
 * and ties the play, shuffle and single checkboxes to the application's playlist manager. A drop
 * or a stored id is resolved to a playlist id and name, and that playlist's music file paths are
 * handed to the manager. The workSet and restSet flags record which slots are filled and drive
 * label colours and the play checkbox.
 */
package fi.pritenix.impetus.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.RequestCodes;
import fi.pritenix.impetus.dnd.DragSelectListView;
import fi.pritenix.impetus.dnd.DropView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for playlist definition. Shows a list of available
 * playlists and allows selecting which playlists are played during
 * work and rest timers.
 * 
 */
public class PlaylistActivity extends AppCompatActivity {

	/**
	 * Application object cast once in onCreate; every setting read and write goes through its
	 * sound manager's playlist manager.
	 */
	private ImpetusApplication controller;
	/**
	 * True while the work slot holds a loaded playlist; loadPlaylist sets it and clearPlaylist
	 * resets it. It picks the label colour after a drag leaves and, together with restSet, decides
	 * when playback is switched off.
	 */
	private boolean workSet = false;
	private boolean restSet = false;

	@BindView(R.id.workLabel)
	TextView workLabel;
	@BindView(R.id.workPlay)
	TextView workPlay;
	@BindView(R.id.restPlay)
	TextView restPlay;
	@BindView(R.id.playCheck)
	CheckBox playCheck;
	@BindView(R.id.shuffleCheck)
	CheckBox shuffleCheck;
	@BindView(R.id.singleCheck)
	CheckBox singleCheck;
	@BindView(R.id.clearWorkButton)
	Button clearWorkButton;
	@BindView(R.id.clearRestButton)
	Button clearRestButton;
	@BindView(R.id.workLayout)
	View workLayout;
	@BindView(R.id.restLayout)
	View restLayout;
	@BindView(R.id.playlistList)
	DragSelectListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller = (ImpetusApplication) getApplicationContext();

		setContentView(R.layout.playlist_list);
		ButterKnife.bind(this);

		// Without storage permission this only sends the request, and the adapter is attached
		// later from onRequestPermissionsResult.
		queryPlaylists();

		listView.setItemsCanFocus(false);
		listView.setEmptyView(findViewById(R.id.playlistEmpty));
		listView.addDropView(new WorkDropView(workLayout));
		listView.addDropView(new RestDropView(restLayout));

		// Applies the stored single-playlist mode before the checkbox is wired, so the layout
		// matches the saved setting at startup.
		setSingleMode(controller.getSoundManager().getPlaylistManager().isSinglePlaylist());

		clearWorkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPlaylist(true);
			}
		});

		clearRestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPlaylist(false);
			}
		});

		// The saved state is applied before the listener is attached, so this initial setChecked
		// does not write the value back; the shuffle and single boxes below follow the same order.
		playCheck.setChecked(controller.getSoundManager().getPlaylistManager().isPlaylistOn());

		playCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				controller.getSoundManager().getPlaylistManager().savePlaylistStatus(isChecked);
			}
		});

		shuffleCheck.setChecked(controller.getSoundManager().getPlaylistManager().isShuffle());

		shuffleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				controller.getSoundManager().getPlaylistManager().saveShuffleStatus(isChecked);
			}
		});

		singleCheck.setChecked(controller.getSoundManager().getPlaylistManager().isSinglePlaylist());
		singleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				controller.getSoundManager().getPlaylistManager().saveSingleStatus(isChecked);
				setSingleMode(isChecked);
			}
		});

		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.str_playlists);
		bar.setDisplayHomeAsUpEnabled(true);
	}

	private void queryPlaylists() {
		// Playlists are read from external storage, so the media store is queried only once
		// write-storage permission is granted; otherwise the answer arrives in
		// onRequestPermissionsResult under the playlist request code.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					RequestCodes.PERMISSION_WRITE_STORAGE_PLAYLIST);
		} else {
			// Column order matters: loadPlaylist(boolean, int) reads column 0 as the id and column
			// 1 as the name from this cursor's rows.
			Cursor pls = getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI,
					new String[]{Audio.Playlists._ID, Audio.Playlists.NAME, Audio.Playlists.DATA}, null, null,
												   null);
			startManagingCursor(pls);

			String[] projection = {Audio.Playlists.NAME};
			int[] toLayout = {R.id.playlistName};
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.playlist_row,
																  pls, projection, toLayout);

			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RequestCodes.PERMISSION_WRITE_STORAGE_PLAYLIST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Retries the query once access is granted; a denial leaves the list without
					// an adapter.
					queryPlaylists();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		listView.setItemsCanFocus(false);

		// Reloads the stored work and rest playlists each time the screen is shown, so the labels
		// and the manager's song lists follow the stored ids.
		loadPlaylists();

	}

	/**
	 * Drop target over the work area: a row released here becomes the work playlist, and the label
	 * turns green while a drag hovers over it.
	 */
	private class WorkDropView extends DropView {
		public WorkDropView(View view) {
			super(view);
		}

		@Override
		public void drop(int pos) {
			loadPlaylist(true, pos);
		}

		@Override
		public void enter() {
			workPlay.setTextColor(getResources().getColor(R.color.green));
		}

		@Override
		public void leave() {
			// Restores white when a playlist is assigned and grey for the empty placeholder, so
			// the hover highlight does not hide the slot's state.
			if (!workSet) {
				workPlay.setTextColor(getResources().getColor(android.R.color.darker_gray));
			} else {
				workPlay.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}


	private class RestDropView extends DropView {
		public RestDropView(View view) {
			super(view);
		}

		@Override
		public void drop(int pos) {
			loadPlaylist(false, pos);
		}

		@Override
		public void enter() {
			restPlay.setTextColor(getResources().getColor(R.color.green));
		}

		@Override
		public void leave() {
			if (!restSet) {
				restPlay.setTextColor(getResources().getColor(android.R.color.darker_gray));
			} else {
				restPlay.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}


	/**
	 * In single mode only the work slot is used: the rest area becomes invisible but keeps its
	 * space, and the work label shows str_all on the finished background.
	 */
	private void setSingleMode(boolean single) {
		restLayout.setVisibility(single ? View.INVISIBLE : View.VISIBLE);
		if (single) {
			workLabel.setText(R.string.str_all);
			workLabel.setBackgroundResource(R.drawable.drawable_finished);
		} else {
			workLabel.setText(R.string.str_work);
			workLabel.setBackgroundResource(R.drawable.drawable_work);
		}
	}

	/**
	 * A stored id of null or -1 means nothing is saved for that slot, so it is skipped; the null
	 * check must come first because the Long is unboxed for the comparison with -1L.
	 */
	private void loadPlaylists() {
		Long workId = controller.getSoundManager().getPlaylistManager().getWorkPlayId();
		if (workId != null && workId != -1L) {
			loadPlaylist(true, workId);
		}
		Long restId = controller.getSoundManager().getPlaylistManager().getRestPlayId();
		if (restId != null && restId != -1L) {
			loadPlaylist(false, restId);
		}
	}

	/**
	 * Turns a dropped row position into id and name via the adapter's cursor; for example, a row
	 * with _ID 42 and name "Run" leads to loadPlaylist(work, 42, "Run").
	 */
	private void loadPlaylist(boolean work, int position) {
		Cursor c = (Cursor) listView.getAdapter().getItem(position);
		long id = c.getLong(0);
		String name = c.getString(1);
		loadPlaylist(work, id, name);
	}


	/**
	 * Looks up a stored id to get the playlist's current name; if no row matches, an alert names
	 * the work or rest slot and that slot is left unchanged.
	 */
	private void loadPlaylist(boolean work, long id) {

		Cursor pls = getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI,
												new String[]{Audio.Playlists._ID, Audio.Playlists.NAME,
														Audio.Playlists.DATA}, "_id= ?", new String[]{id + ""},
												null);

		boolean results = pls.moveToFirst();

		if (results) {
			String name = pls.getString(1);
			pls.close();
			loadPlaylist(work, id, name);
		} else {
			pls.close();

			Resources res = getResources();
			Crouton.makeText(this, res.getString(R.string.str_playlist_not_found,
												 (work ? res.getString(R.string.str_work) :
														 res.getString(R.string.str_rest))),
							 Style.ALERT).show();
		}

	}


	/**
	 * Collects the file path of every member flagged as music. An empty result only shows an
	 * alert; otherwise the slot's label shows the name in white, the paths go to the manager as
	 * work or rest songs, the id is saved and the slot flag is set.
	 */
	private void loadPlaylist(boolean work, long id, String name) {

		List<String> urls = new ArrayList<String>();

		final String[] audioProjection = {
				MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media._ID, Audio.AudioColumns.DATA

		};


		Cursor songs = getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
												  audioProjection, Audio.AudioColumns.IS_MUSIC + " != 0 ", null, null);

		// On an empty result the cursor is already past the end, so the loop below does not run
		// and urls stays empty.
		songs.moveToFirst();

		while (!songs.isAfterLast()) {

			urls.add(songs.getString(songs.getColumnIndex(Audio.AudioColumns.DATA)));
			songs.moveToNext();

		}

		songs.close();

		if (urls.isEmpty()) {
			Crouton.makeText(this, R.string.str_playlist_empty, Style.ALERT).show();
		} else {
			if (work) {
				workPlay.setText(name);
				workPlay.setTextColor(getResources().getColor(R.color.white));
				controller.getSoundManager().getPlaylistManager().setWorkSongs(urls);
				controller.getSoundManager().getPlaylistManager().savePlaylist(work, id, false);
				workSet = true;
			} else {
				restPlay.setText(name);
				restPlay.setTextColor(getResources().getColor(R.color.white));
				controller.getSoundManager().getPlaylistManager().setRestSongs(urls);
				controller.getSoundManager().getPlaylistManager().savePlaylist(work, id, false);
				restSet = true;
			}
			// Enable playlists
			playCheck.setChecked(true);
		}
	}

	/**
	 * Resets one slot to the grey drag-here placeholder, saves a null id for it and clears its
	 * flag. Once neither slot is filled the play box is unchecked, and its listener then saves
	 * playback as off.
	 */
	private void clearPlaylist(boolean work) {

		// Reset the label and text colour of the cleared playlist
		if (work) {
			workPlay.setText(getResources().getString(R.string.str_drag_here));
			workPlay.setTextColor(getResources().getColor(android.R.color.darker_gray));
			controller.getSoundManager().getPlaylistManager().savePlaylist(work, null, true);
			workSet = false;
		} else {
			restPlay.setText(getResources().getString(R.string.str_drag_here));
			restPlay.setTextColor(getResources().getColor(android.R.color.darker_gray));
			controller.getSoundManager().getPlaylistManager().savePlaylist(false, null, true);
			restSet = false;
		}

		if (!workSet && !restSet) {
			playCheck.setChecked(false);
		}


	}


}
