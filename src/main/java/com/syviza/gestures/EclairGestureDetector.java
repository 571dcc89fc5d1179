/*
 * Keeps one active pointer during multi-touch so that position reads follow a single finger, then
 * hands each event to the parent detector. onTouchEvent updates the active pointer id from the
 * action and recomputes its index. Only after that does it call super.onTouchEvent, which reads
 * positions through getActiveX and getActiveY. Because of that order, the index must be refreshed
 * before the parent runs.
 */
package com.syviza.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.syviza.Compat;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EclairGestureDetector extends CupcakeGestureDetector {

    /**
     * Sentinel meaning that no pointer is being tracked.
     */
    private static final int INVALID_POINTER_ID = -1;

    private int      activePointerId    = INVALID_POINTER_ID;
    private int      activePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);

    }

    @Override
    float getActiveX(MotionEvent ev) {
        // Falls back to the first pointer when the stored index is not valid for this event. For
        // example, findPointerIndex returns -1 when the id is absent, and getX(-1) throws.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer that went up in this POINTER_UP event.
                final int pointerIndex = Compat.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
        }

        // With no active pointer, id 0 is looked up instead. A result of -1 is absorbed by the
        // fallbacks in getActiveX and getActiveY.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(ev);
    }

}
