/*
 * A single callback that asks a screen to redraw after its data changed.
 */
package fi.pritenix.impetus.fragment;

public interface RefreshListener {

    public abstract void refresh();

}
