/*
 * Takes over touches that begin on a row's editRowIcon view and turns them into a drag. It reports
 * the start, each move and the stop to the DragListener. A release over a row calls
 * DropListener.onDrop with the start and end positions. dragFrom and dragView hold the drag state
 * between events. Touches that start anywhere else go to the normal ListView handling.
 */
package fi.pritenix.impetus.dnd;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import fi.pritenix.impetus.R;

/**
 * A list whose rows are dragged by their icon and dropped onto another row. Elsewhere a row
 * behaves as usual, so a long press still opens the context menu.
 */
public class DragNDropListView extends ListView {

    private DropListener dropListener;
    private DragListener dragListener;
    /**
     * INVALID_POSITION here means no drag is in progress, and every event branch tests for it.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition gives the adapter position under the touch, or INVALID_POSITION
                // when no row is there.
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION && isOnIcon(position, x, y)) {
                    dragFrom = position;
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is shifted by the first visible one. For example, position 12 with
                    // 10 first visible is child 2.
                    dragView = getChildAt(position - getFirstVisiblePosition());
                    if (dragListener != null) {
                        dragListener.onStartDrag(dragView);
                    }
                    // Consuming the down stops ListView from starting its own press or long press
                    // for this touch.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != INVALID_POSITION) {
                    if (dragListener != null) {
                        dragListener.onDrag(x, y, this);
                    }
                    // Consuming moves during a drag keeps the list from scrolling.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragFrom != INVALID_POSITION) {
                    int to = pointToPosition(x, y);
                    if (dragListener != null) {
                        dragListener.onStopDrag(dragView);
                    }
                    // The start position is saved before the drag state is reset to none.
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    dragView = null;
                    // Only a release over a row drops; from and to may be equal. A cancel, or a
                    // release past the last row, ends the drag with no drop.
                    if (ev.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION
                            && dropListener != null) {
                        dropListener.onDrop(from, to);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIcon(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // Rows without an editRowIcon view cannot be dragged.
        View icon = row == null ? null : row.findViewById(R.id.editRowIcon);
        if (icon == null) {
            return false;
        }
        Rect rect = new Rect();
        icon.getHitRect(rect);
        // getHitRect gives the icon's box relative to its parent. Shifting it by the row's left
        // and top puts it in the list's coordinates, where x and y are measured.
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }
}
