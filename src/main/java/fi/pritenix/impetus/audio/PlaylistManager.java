package fi.pritenix.impetus.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Manages work and/or rest round playlists.  If only single playlist specified, it's set to work
 * playlist which is played during work or rest mode.  If work and rest playlists set, the
 * respective playlist is played during matching work/rest mode change.   
 *
 */
public class PlaylistManager {
	
	/**
	 * In single-playlist mode only the work player and work list are used, for both work and rest
	 * phases.
	 */
	private MediaPlayer workPlayer;
	private MediaPlayer restPlayer;
	private List<String> workSongs;
	private Iterator<String> workSongsIter;
	private List<String> restSongs;
	private Iterator<String> restSongsIter;
	private Context context;
	private boolean shuffle;
	private Long workPlayId = null;
	private Long restPlayId = null;
	private boolean workPaused;
	private boolean restPaused;
	private boolean singlePlaylist;
	private boolean playlistOn;
	
	/**
	 * Constructor.
	 * 
	 * @param context used for MediaPlayer
	 */
	public PlaylistManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Players exist only for song lists already set, so call this after setWorkSongs/setRestSongs
	 * or loadPlaylists.
	 */
	public void initPrefs(SoundManagerData data) {
		// create a media player for work music only if work songs are set
		if (workSongs != null) {
			workPlayer = new MediaPlayer();
			workPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			workPlayer.setOnCompletionListener(new WorkSongCompletionListener());
		} else {
			workPlayer = null;
		}

		// create a media player for rest music only if rest songs are set
		if (restSongs != null) {
			restPlayer = new MediaPlayer();
			restPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			restPlayer.setOnCompletionListener(new RestSongCompletionListener());
		} else {
			restPlayer = null;
		}
	}
	
	/**
	 * A non-null list is shuffled in place when shuffle is on, and its iterator restarts. A null
	 * list leaves the old iterator as it was.
	 */
	public void setWorkSongs(List<String> workSongs) {
		this.workSongs = workSongs;
		if (workSongs != null) {
			shuffle(true);
			workSongsIter = workSongs.iterator();
		}
	}
	public void setRestSongs(List<String> restSongs) {
		this.restSongs = restSongs;
		if (restSongs != null) {
			shuffle(false);
			restSongsIter = restSongs.iterator();
		}
	}

	public void changeRestToWork() {
		pauseRestSong();
		continueWorkSong();
	}
	/**
	 * In single-playlist mode the work music keeps playing through rest.
	 */
	public void changeWorkToRest() {		
		if (!singlePlaylist) {
			pauseWorkSong();
			continueRestSong();
		}
	}

	/**
	 * Marks the other player as paused; stopWorkSong and stopRestSong read these flags to decide
	 * whether to stop and release.
	 */
	private void togglePauses(boolean workStarted) {
		workPaused = !workStarted;
		restPaused = workStarted;
	}
	
	public void playWorkSong(boolean start, boolean tryContinue) {
		if (playlistOn)  {
			if (tryContinue) {
				// Only starting a already paused song
				if (start) { 
					continueWorkSong();
				}
			} else {
				if (workSongs != null && !workSongs.isEmpty()) {
					// After the last song the list is reshuffled and played again from the start,
					// so a playlist repeats until stopped.
					if (!workSongsIter.hasNext()) { // start list from beginning
						shuffle(true);
						workSongsIter = workSongs.iterator();
					}
					try {
						Uri uri = Uri.parse(workSongsIter.next());
	
						// setDataSource needs an idle player; the completion listener resets it
						// before calling here. A failure is only logged, and no further song
						// starts until the next call.
						workPlayer.setDataSource(context, uri);
						workPlayer.prepare();
						// If we are starting work playlist (work was selected) or this is a single
						// playlist, start playing this song.
						if (start || singlePlaylist) {
							workPlayer.start();
							togglePauses(true);
						}
	
					} catch (Exception e) {
						Log.e(getClass().getName(), "MediaPlayer failed.", e);
					}
				}
			}
		}
	}
	
	public void continueWorkSong() {
	    if (playlistOn && workPlayer != null && workSongs != null && !workPlayer.isPlaying()) {
			workPlayer.start();
			togglePauses(true);
	    }
	}

	public void pauseWorkSong() {
	    if (playlistOn && workPlayer != null && workSongs != null && workPlayer.isPlaying()) {
	    	workPlayer.pause();
	    }
	}

	public void stopWorkSong(boolean serviceAlsoStoppedThis) {
	    if (playlistOn && workPlayer != null && workSongs != null) {
	    	// no stop and release if already stopped by the service
			if (!serviceAlsoStoppedThis && (workPlayer.isPlaying() || workPaused)) {
				workPlayer.stop();
				workPlayer.release();
			}
			// A new session plays a new order.
			shuffle(true);
			workSongsIter = workSongs.iterator();
	    }
	}

	public void playRestSong(boolean start, boolean tryContinue) {
		// not valid for single playlist
		if (playlistOn && !singlePlaylist) {
			if (tryContinue) {
				// Only starting a already paused song
				if (start) {
					continueRestSong();
				}
			} else {
				if (restSongs != null && !restSongs.isEmpty()) {
					if (!restSongsIter.hasNext()) { // start list from beginning
						shuffle(false);
						restSongsIter = restSongs.iterator();
					}
					try {
						Uri uri = Uri.parse(restSongsIter.next());
						restPlayer.setDataSource(context, uri);
						restPlayer.prepare();
						// If we are starting rest playlist (rest was selected), start playing this song.
						if (start) {
							restPlayer.start();
							togglePauses(false);
						}
					} catch (Exception e) {
						Log.e(getClass().getName(), "MediaPlayer failed.", e);
					}
				}
			}
		}
	}

	private void continueRestSong() {
	    if (playlistOn && restPlayer != null && restSongs != null && !restPlayer.isPlaying()) {
	    	restPlayer.start();
	    	togglePauses(false);
	    }
	}

	public void pauseRestSong() {
	    if (playlistOn && restPlayer != null && restSongs != null && restPlayer.isPlaying()) {
	    	restPlayer.pause();
	    }
	}

	public void stopRestSong(boolean serviceAlsoStoppedThis) {
	    if (playlistOn && restPlayer != null && restSongs != null) {
	    	// no stop and release if already stopped by the service
			if (!serviceAlsoStoppedThis && (restPlayer.isPlaying() || restPaused)) {
				restPlayer.stop();
				restPlayer.release();
			}
			// A new session plays a new order.
			shuffle(false);
			restSongsIter = restSongs.iterator();
	    }
	}

	// Save playlist status user preference (on or off).
	public void savePlaylistStatus(boolean playlistOn) {
		this.playlistOn = playlistOn;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(ImpetusPrefs.PLAYLISTON, playlistOn);
		e.commit();
	}

	// Save shuffle status user preference.
	public void saveShuffleStatus(boolean shuffle) {
		this.shuffle = shuffle;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(ImpetusPrefs.SHUFFLE, shuffle);
		e.commit();
		// The lists are loaded again: in their proper song order when shuffle was turned off, and
		// shuffled when it was turned on. loadPlaylists re-reads the stored order from MediaStore,
		// but only while the playlist preference is on.
		loadPlaylists();
	}

	// Save single playlist status user preferences.
	public void saveSingleStatus(boolean single) {
		singlePlaylist = single;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(ImpetusPrefs.SINGLE, single);
		e.commit();
		// Force reload of the necessary playlists.
		loadPlaylists();
	}

	public boolean isPlaylistOn() {
		return playlistOn;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public boolean isSinglePlaylist() {
		return singlePlaylist;
	}

	/**
	 * When clear is false, id must be non-null because it is unboxed for putLong. Storing an id
	 * does not load its songs; loadPlaylists does that.
	 */
	public void savePlaylist(boolean work, Long id, boolean clear) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		if (work) {
			if (clear) {
				e.remove(ImpetusPrefs.WORKPLAYID);
				workPlayId = null;
				setWorkSongs(null);
			} else {
				e.putLong(ImpetusPrefs.WORKPLAYID, id);
				workPlayId = id;
			}
		} else {
			if (clear) {
				e.remove(ImpetusPrefs.RESTPLAYID);
				restPlayId = null;
				setRestSongs(null);
			} else {
				e.putLong(ImpetusPrefs.RESTPLAYID, id);
				restPlayId = id;
			}
		} 
		e.commit();
	}

	/**
	 * Loads currently selected playlists.
	 */
	public void loadPlaylists() {		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When the playlist is off, shuffle, single mode and the song lists keep their previous
		// values.
		playlistOn = prefs.getBoolean(ImpetusPrefs.PLAYLISTON, false);
		if (playlistOn) {
			shuffle = prefs.getBoolean(ImpetusPrefs.SHUFFLE, false);
			singlePlaylist = prefs.getBoolean(ImpetusPrefs.SINGLE, false);
			// -1 means no playlist selected
			long workId = prefs.getLong(ImpetusPrefs.WORKPLAYID, -1L);
			if (workId != -1L) {
				loadPlaylist(true, workId);
			}
			long restId = prefs.getLong(ImpetusPrefs.RESTPLAYID, -1L);
			// In single-playlist mode the rest list is never loaded.
			if (!singlePlaylist && restId != -1L) {
				loadPlaylist(false, restId);
			}
		}
	}
	
	public Long getWorkPlayId() {
		return workPlayId;
	}
	
	public Long getRestPlayId() {
		return restPlayId;
	}
	
	/**
	 * Shuffles the list in place; does nothing when shuffle is off or the list is null.
	 */
	private void shuffle(boolean work) {
		if (shuffle) {
			Random r = new Random();
			if (work) {
				if (workSongs != null) {
				    Collections.shuffle(workSongs, r);
				}
			} else {
				if (restSongs != null) {
				    Collections.shuffle(restSongs, r);
				}
			}
		}
	}
	
	/**
	 * Load a playlist based on it's ID.
	 *
	 * @param work is the playlist a work playlist (or otherwise rest playlist)
	 * @param id playlist ID
	 */
	private void loadPlaylist(boolean work, long id) {

			List<String> urls = new ArrayList<String>();
			String[] projection = {
				      android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID,
				      android.provider.MediaStore.Audio.Media.ARTIST,
				      android.provider.MediaStore.Audio.Media.TITLE,
				      android.provider.MediaStore.Audio.Media._ID,
				      android.provider.MediaStore.Audio.Media.DATA
				    };
			Cursor songs = context.getContentResolver().query(
						       MediaStore.Audio.Playlists.Members.getContentUri(
						           "external", id),
						       projection,
						       MediaStore.Audio.Media.IS_MUSIC + " != 0 ",
						       null,
						       null);
			// An empty or missing playlist only shows a toast; the previously loaded list for that
			// role stays in place.
			boolean results = songs.moveToFirst();
			if (!results) {
				songs.close();
				Resources res = context.getResources();
				Toast.makeText(context, res.getString(R.string.str_playlist_not_found, 
						(work ? res.getString(R.string.str_work) : res.getString(R.string.str_rest))), 
						Toast.LENGTH_LONG).show();
			} else {
				while (!songs.isAfterLast()) {
					urls.add(songs.getString(songs.getColumnIndex(MediaStore.Audio.Media.DATA)));
					songs.moveToNext();
				}
				songs.close();
				if (work) {
					setWorkSongs(urls);
					workPlayId = id;
				} else {
					setRestSongs(urls);
					restPlayId = id;
				}
			}
	}

	private class WorkSongCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
	    public void onCompletion(MediaPlayer mp) {
			// continue with the next song
			workPlayer.reset();
			playWorkSong(true, false);
	    }
	}

	private class RestSongCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// continue with the next song
			restPlayer.reset();
			playRestSong(true, false);
		}
	}
   
}
