/*
 * Acts as the device media store for tests: query answers from the static PLAYLISTS map, and tests
 * register the class for the "media" authority. Each list holds the playlist name at index 0 and
 * its song paths after it. A URI whose last segment is "members" lists the songs of the playlist
 * whose id is the segment before it. Any other URI lists the playlists, narrowed to one id when
 * selection args are given. Inserts, updates and deletes change nothing and return null or 0.
 */
package fi.pritenix.impetus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test code: the device's media store with a few playlists, registered for the "media" authority.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** Playlist id to its name and song paths. */
    static final Map<Long, List<String>> PLAYLISTS = new LinkedHashMap<Long, List<String>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns follow the caller's projection; row() fills only the id, name and data columns
        // and leaves the others null.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> path = uri.getPathSegments();
        if (path.get(path.size() - 1).equals("members")) {
            List<String> playlist = PLAYLISTS.get(Long.parseLong(path.get(path.size() - 2)));
            // Starts at 1 to skip the name. An unknown id gives an empty cursor. For example, id
            // 11 holding ["Run mix", a, b] yields two rows with ids 1 and 2 and data a and b.
            for (int i = 1; playlist != null && i < playlist.size(); i++) {
                cursor.addRow(row(projection, i, null, playlist.get(i)));
            }
        } else {
            for (Map.Entry<Long, List<String>> playlist : PLAYLISTS.entrySet()) {
                // Only args[0] is compared, against the map key as a string; the selection text is
                // not read.
                if (args == null || args[0].equals(String.valueOf(playlist.getKey()))) {
                    cursor.addRow(row(projection, playlist.getKey(), playlist.getValue().get(0), null));
                }
            }
        }
        return cursor;
    }

    /**
     * Matches each projected column name against the playlist _ID and NAME and the audio DATA
     * column, and boxes the id as a Long.
     */
    private static Object[] row(String[] projection, long id, String name, String data) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = projection[i].equals(Audio.Playlists._ID) ? Long.valueOf(id)
                    : projection[i].equals(Audio.Playlists.NAME) ? name
                    : projection[i].equals(Audio.AudioColumns.DATA) ? data : null;
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
