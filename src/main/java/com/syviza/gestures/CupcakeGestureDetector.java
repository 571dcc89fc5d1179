/*
 * Tracks a drag by one pointer: ACTION_DOWN records the start point, ACTION_MOVE measures against
 * it until the touch slop is crossed, and UP or CANCEL clear the dragging flag.
 */
package com.syviza.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Single-pointer drag tracking: remembers the last touch point and whether the finger has moved
 * past the touch slop.
 */
public class CupcakeGestureDetector {

    float lastTouchX;
    float lastTouchY;
    boolean isDragging;
    final float touchSlop;

    public CupcakeGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(ev), y = getActiveY(ev);
                final float dx = x - lastTouchX, dy = y - lastTouchY;
                // Until dragging starts, the last point stays at the down point, so small moves
                // add up: with a slop of 8, a move of 5 then 5 more gives distances 5 then 10, and
                // dragging begins on the second.
                if (!isDragging) {
                    isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (isDragging) {
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        // Every event is reported as handled.
        return true;
    }
}
