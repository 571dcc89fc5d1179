package com.zalvara.exafe.keysec.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvara.exafe.keysec.keypad.KeypadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper (not a test): finds keypad keys in a view tree and touches them.
 */
final class KeypadViews {

    /** Keys under root in layout order; blank keys have the label "". */
    static List<KeypadItem> keys(View root) {
        List<KeypadItem> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<KeypadItem> out) {
        if (v instanceof KeypadItem) {
            out.add((KeypadItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static KeypadItem key(View root, String label) {
        for (KeypadItem k : keys(root)) {
            if (label.equals(k.getLabel())) return k;
        }
        throw new AssertionError("no key " + label);
    }

    /** Press and release, as a finger would. */
    static void tap(View root, String label) {
        View v = key(root, label).asView();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
