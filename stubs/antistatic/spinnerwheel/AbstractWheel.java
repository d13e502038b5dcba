/*
 * Stand-in for the spinnerwheel library, which no reachable registry serves: written from this
 * app's calls only.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the current item between its neighbours. Dragging up or down by
 * one row height moves the current item by one; listeners hear when a drag starts and ends.
 */
public class AbstractWheel extends LinearLayout {

    private static final int ROW_DIPS = 32;

    private NumericWheelAdapter adapter;
    private int visibleItems = 3;
    private int currentItem;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private float dragStartY;
    private int dragStartItem;
    private boolean scrolling;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidateItemsLayout();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateItemsLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * In this stub an out-of-range index is clamped to the first or last item and is stored even
     * with no adapter, while the library's non-cyclic wheel ignores an out-of-range index and does
     * nothing without an adapter.
     */
    public void setCurrentItem(int index) {
        if (adapter != null) {
            index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        }
        if (index != currentItem) {
            currentItem = index;
            invalidateItemsLayout();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Rebuilds the shown rows from the adapter; clearCaches is there for the callers' form only.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        // The library drops its cached item views when clearCaches is true; here the flag changes
        // nothing.
        invalidateItemsLayout();
    }

    private void invalidateItemsLayout() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                addView(adapter.getItem(i, null, this));
                getChildAt(getChildCount() - 1).setAlpha(i == currentItem ? 1f : 0.4f);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                float rowHeight = ROW_DIPS * getResources().getDisplayMetrics().density;
                setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / rowHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
