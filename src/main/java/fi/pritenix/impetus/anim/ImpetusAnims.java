/*
 * Each public factory returns a fresh TranslateAnimation built by slide(). The methods come in
 * in/out pairs: an "in" animation ends at the view's own place (0), and an "out" animation starts
 * there and leaves by one parent size.
 */
package fi.pritenix.impetus.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the flippers, each moving one full width or height.
 */
public class ImpetusAnims {

    /**
     * Duration in milliseconds, the unit setDuration takes.
     */
    private static final long DURATION = 300;

    /**
     * Starts one full parent width to the right (1) and ends at the resting place (0).
     */
    public static Animation inFromRightAnimation() {
        return slide(1, 0, 0, 0);
    }

    public static Animation outToLeftAnimation() {
        return slide(0, -1, 0, 0);
    }

    public static Animation inFromLeftAnimation() {
        return slide(-1, 0, 0, 0);
    }

    public static Animation outToRightAnimation() {
        return slide(0, 1, 0, 0);
    }

    public static Animation inFromBelowAnimation() {
        return slide(0, 0, 1, 0);
    }

    public static Animation outToAboveAnimation() {
        return slide(0, 0, 0, -1);
    }

    public static Animation inFromAboveAnimation() {
        return slide(0, 0, -1, 0);
    }

    public static Animation outToBelowAnimation() {
        return slide(0, 0, 0, 1);
    }

    /**
     * Every value is a fraction of the parent's size: 1 is a full width or height, and -1 is the
     * same distance in the other direction. A new instance is returned on each call.
     */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY,
                Animation.RELATIVE_TO_PARENT, toY);
        anim.setDuration(DURATION);
        return anim;
    }
}
