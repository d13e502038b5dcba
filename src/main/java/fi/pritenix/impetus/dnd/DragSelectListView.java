/*
 * Tracks a touch that starts on a list row and, while it moves, finds which registered drop view
 * lies under the finger in screen coordinates, calling leave on the one it left and enter on the
 * one it reached. Lifting over a drop view hands that view the position of the row where the touch
 * began; cancel ends the drag without a drop. The fields dragPosition and over carry the drag from
 * one touch event to the next, and whenever no drop view is under the finger the events go to the
 * ListView's own handling.
 */
package fi.pritenix.impetus.dnd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows can be dragged onto drop views outside it.
 */
public class DragSelectListView extends ListView {

    /**
     * Searched in the order added; the first view that contains the point wins, so where views
     * overlap the one added earlier is chosen.
     */
    private final List<DropView> dropViews = new ArrayList<DropView>();
    private int dragPosition = INVALID_POSITION;
    private DropView over;

    public DragSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDropView(DropView dropView) {
        dropViews.add(dropView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Uses the list's own coordinates; a press between or below rows gives
                // INVALID_POSITION, and later moves then start no drag.
                dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    // Raw screen coordinates, because drop views lie outside the list and contains
                    // compares against each view's location on screen.
                    DropView now = findDropView(ev.getRawX(), ev.getRawY());
                    if (now != over) {
                        if (over != null) {
                            over.leave();
                        }
                        if (now != null) {
                            now.enter();
                        }
                        over = now;
                    }
                    // The move is consumed only while over a drop view, so the list does not
                    // scroll meanwhile; otherwise it falls through to super.
                    if (over != null) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both fields are copied and cleared before any callback, so the next gesture
                // starts with no drag whatever leave or drop does.
                DropView target = over;
                int position = dragPosition;
                over = null;
                dragPosition = INVALID_POSITION;
                if (target != null) {
                    target.leave();
                    // Cancel only calls leave; a drop needs a real lift.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        target.drop(position);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private DropView findDropView(float rawX, float rawY) {
        for (DropView dropView : dropViews) {
            if (dropView.contains(rawX, rawY)) {
                return dropView;
            }
        }
        return null;
    }
}
