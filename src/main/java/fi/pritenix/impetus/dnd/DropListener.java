package fi.pritenix.impetus.dnd;

import fi.pritenix.impetus.element.TimerElement;

/**
 * Told where a dragged row was dropped.
 */
public interface DropListener {

    /**
     * Rows are given as list positions.
     */
    void onDrop(int from, int to);

    /**
     * @param child true to put from inside to, false to put it before to
     */
    void onDrop(TimerElement from, TimerElement to, boolean child);
}
