package com.syviza;

import android.view.MotionEvent;

/**
 * Small helpers over MotionEvent for the gesture detectors.
 */
public class Compat {

    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
