/*
 * Callbacks a list view makes while a row is dragged: once at start, on each move with list
 * coordinates, and once at stop.
 */
package fi.pritenix.impetus.dnd;

import android.view.View;
import android.widget.ListView;

/**
 * Follows a row being dragged.
 */
public interface DragListener {

    void onDrag(int x, int y, ListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
