package fi.pritenix.impetus.dnd;

import android.graphics.Rect;
import android.view.View;

/**
 * A view outside the list that a row of a DragSelectListView can be dropped on.
 */
public abstract class DropView {

    private final View view;

    public DropView(View view) {
        this.view = view;
    }

    /**
     * @param position the list position of the dropped row
     */
    public abstract void drop(int position);

    public abstract void enter();

    public abstract void leave();

    boolean contains(float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return view.getVisibility() == View.VISIBLE && rect.contains((int) rawX, (int) rawY);
    }
}
