/*
 * Tests the playlist screen: choosing work and rest playlists by dragging rows onto slots, the
 * single and shuffle options, and empty or missing playlists. It also checks which MediaPlayer
 * plays in each phase of a running session. The @Before method fills MediaStoreStandIn, registers
 * it for "media", gives every song path ShadowMediaPlayer media info, grants storage permission
 * and installs the full version. openPlaylists opens the screen from the main menu and keeps its
 * controller in playlists. Tests then destroy that screen before reopening it or starting a
 * session, so every check after that reads choices the screen stored.
 */
package fi.pritenix.impetus;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import fi.pritenix.impetus.activity.PlaylistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work and rest playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends ScreenTest {

    /**
     * Controller of the PlaylistActivity that is currently open; pause, stop and destroy are
     * called on it before reopening the screen or pressing go.
     */
    private ActivityController<PlaylistActivity> playlists;

    @Before
    public void mediaStore() {
        // PLAYLISTS is static and shared by every test, so it is cleared first. Being a
        // LinkedHashMap, it keeps insertion order, so "Run mix", "Calm" and "Nothing" come back as
        // rows 0, 1 and 2.
        MediaStoreStandIn.PLAYLISTS.clear();
        MediaStoreStandIn.PLAYLISTS.put(11L, Arrays.asList("Run mix", "/music/a.mp3", "/music/b.mp3"));
        MediaStoreStandIn.PLAYLISTS.put(12L, Arrays.asList("Calm", "/music/c.mp3"));
        MediaStoreStandIn.PLAYLISTS.put(13L, Arrays.asList("Nothing"));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        for (String song : new String[]{"/music/a.mp3", "/music/b.mp3", "/music/c.mp3"}) {
            // Media info registered for each path lets ShadowMediaPlayer accept that song as a
            // data source. The 600000 ms duration outlasts every phase these tests tick through.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(song)),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullVersion.install(app);
    }

    private PlaylistActivity openPlaylists() {
        shadowOf(activity).clickMenuItem(R.id.playlist);
        playlists = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        return playlists.get();
    }

    /** Drags a playlist row over a slot and drops it there. */
    private void dragOnto(PlaylistActivity screen, int row, int slot, boolean drop) {
        // Sends DOWN inside the row, then MOVE to the centre of the target slot in screen
        // coordinates, and UP there only when drop is set. Without drop the drag is left hovering
        // so a test can check the highlight. Idling then runs any handlers the gesture posted.
        ListView list = (ListView) screen.findViewById(R.id.playlistList);
        View rowView = list.getChildAt(row);
        int[] at = new int[2];
        View target = screen.findViewById(slot);
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t and are 50 ms apart, so the list treats them as one
        // gesture. The press lands 20 px in from the left and 5 px below the row's top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, rowView.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        if (drop) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private String text(PlaylistActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Hovering over the work slot turns its label green. Drops set the work and rest names and
     * check the play box, and the names are still shown after the screen is destroyed and
     * reopened.
     */
    @Test
    public void workAndRestPlaylistsAreChosenByDragAndDrop() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        assertEquals(3, ((ListView) screen.findViewById(R.id.playlistList)).getCount());
        dragOnto(screen, 0, R.id.workLayout, false);
        assertEquals(app.getResources().getColor(R.color.green),
                ((TextView) screen.findViewById(R.id.workPlay)).getCurrentTextColor());
        dragOnto(screen, 0, R.id.workLayout, true);
        dragOnto(screen, 1, R.id.restLayout, true);
        assertEquals("Run mix", text(screen, R.id.workPlay));
        assertEquals("Calm", text(screen, R.id.restPlay));
        assertTrue(((CheckBox) screen.findViewById(R.id.playCheck)).isChecked());

        playlists.pause().stop().destroy();
        screen = openPlaylists();
        assertEquals("Run mix", text(screen, R.id.workPlay));
        assertEquals("Calm", text(screen, R.id.restPlay));
    }

    /**
     * The third row, "Nothing", has no songs, so the drop leaves the slot showing the drag hint,
     * sets no work id in the manager and shows the empty-playlist alert.
     */
    @Test
    public void emptyPlaylistShowsTheAlertAndChangesNothing() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        dragOnto(screen, 2, R.id.workLayout, true);
        assertEquals(app.getString(R.string.str_drag_here), text(screen, R.id.workPlay));
        assertNull(app.getSoundManager().getPlaylistManager().getWorkPlayId());
        assertTrue(find(screen.getWindow().getDecorView(), app.getString(R.string.str_playlist_empty)) != null);
    }

    /**
     * Single mode hides the rest slot, relabels the work slot and is stored under "single".
     * Clearing the work slot restores the hint, unchecks play and leaves "workplayid" at the -1
     * default.
     */
    @Test
    public void singleModeHidesTheRestSlotAndClearEmptiesASlot() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        dragOnto(screen, 0, R.id.workLayout, true);
        screen.findViewById(R.id.singleCheck).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.restLayout).getVisibility());
        assertEquals(app.getString(R.string.str_all), text(screen, R.id.workLabel));
        assertTrue(prefs.getBoolean("single", false));

        screen.findViewById(R.id.clearWorkButton).performClick();
        assertEquals(app.getString(R.string.str_drag_here), text(screen, R.id.workPlay));
        assertFalse(((CheckBox) screen.findViewById(R.id.playCheck)).isChecked());
        assertEquals(-1L, prefs.getLong("workplayid", -1L));
    }

    /**
     * The rest playlist is removed from the store after it was chosen and before the screen
     * reopens, so the screen reports it as not found and names the rest slot.
     */
    @Test
    public void missingStoredPlaylistNamesItsSlot() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        dragOnto(screen, 1, R.id.restLayout, true);
        playlists.pause().stop().destroy();
        MediaStoreStandIn.PLAYLISTS.remove(12L);
        screen = openPlaylists();
        assertTrue(find(screen.getWindow().getDecorView(),
                app.getString(R.string.str_playlist_not_found, app.getString(R.string.str_rest))) != null);
    }

    /**
     * Reads a private MediaPlayer field of the playlist manager by its name through reflection.
     */
    private MediaPlayer player(String name) {
        return ReflectionHelpers.getField(app.getSoundManager().getPlaylistManager(), name);
    }

    /**
     * In this session, ticking 25 seconds moves from work into rest and 10 more returns to work,
     * and each time only the matching player plays. Go pauses and resumes the work player. A long
     * press on reset, once service intents are delivered, leaves the work player in the END state.
     */
    @Test
    public void workSongsPlayInWorkPhasesAndRestSongsInRest() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        dragOnto(screen, 0, R.id.workLayout, true);
        dragOnto(screen, 1, R.id.restLayout, true);
        playlists.pause().stop().destroy();

        click(R.id.goButton);
        assertTrue(player("workPlayer").isPlaying());
        assertFalse(player("restPlayer").isPlaying());
        tick(5 + 20);
        assertFalse(player("workPlayer").isPlaying());
        assertTrue(player("restPlayer").isPlaying());
        tick(10);
        assertTrue(player("workPlayer").isPlaying());
        assertFalse(player("restPlayer").isPlaying());

        click(R.id.goButton);
        assertFalse(player("workPlayer").isPlaying());
        click(R.id.goButton);
        assertTrue(player("workPlayer").isPlaying());
        root.findViewById(R.id.resetButton).performLongClick();
        deliverServiceIntents();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player("workPlayer")).getState());
    }

    /**
     * Adds a ten-song playlist as row 3 with shuffle on. Each completion callback moves playback
     * to another song. Ten distinct data sources over ten songs show that no song repeated within
     * one pass.
     */
    @Test
    public void shuffledPlaylistPlaysEachSongOncePerPass() {
        List<String> songs = new ArrayList<String>(Arrays.asList("Ten"));
        for (int i = 0; i < 10; i++) {
            songs.add("/music/" + i + ".mp3");
            // songs.get(i + 1) is the path just added, since index 0 holds the name "Ten".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(songs.get(i + 1))),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        MediaStoreStandIn.PLAYLISTS.put(14L, songs);
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        screen.findViewById(R.id.shuffleCheck).performClick();
        dragOnto(screen, 3, R.id.workLayout, true);
        playlists.pause().stop().destroy();

        click(R.id.goButton);
        Set<String> played = new HashSet<String>();
        for (int i = 0; i < 10; i++) {
            played.add(shadowOf(player("workPlayer")).getDataSource().toString());
            shadowOf(player("workPlayer")).invokeCompletionListener();
        }
        assertEquals(10, played.size());
    }

    /**
     * In single mode the work player keeps playing once the session has reached the "Rest" phase
     * after 27 seconds.
     */
    @Test
    public void singlePlaylistPlaysThroughRestPhases() {
        open(simplePlan());
        PlaylistActivity screen = openPlaylists();
        dragOnto(screen, 0, R.id.workLayout, true);
        screen.findViewById(R.id.singleCheck).performClick();
        playlists.pause().stop().destroy();
        click(R.id.goButton);
        tick(5 + 20 + 2);
        assertEquals("Rest", text(R.id.phaseName));
        assertTrue(player("workPlayer").isPlaying());
    }
}
