/*
 * Stand-in for the spinnerwheel library, which no reachable registry serves: written from this
 * app's calls only.
 */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
