package com.evtanix.util.perf.fps;

import android.view.Gravity;

/**
 * Corner of the screen where the FPS window sits, with its window gravity.
 */
public enum Position {
    TOP_LEFT(Gravity.TOP | Gravity.START),
    TOP_RIGHT(Gravity.TOP | Gravity.END),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END);

    private final int gravity;

    Position(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
