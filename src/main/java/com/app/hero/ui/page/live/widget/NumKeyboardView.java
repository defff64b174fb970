/*
 * Builds a three-column grid of twelve buttons from two parallel arrays, so label i and key code i
 * always belong to the same button. The blank cell is disabled. The other buttons forward their
 * code to whatever listener is set when they are clicked.
 */
package com.app.hero.ui.page.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A number pad: keys 1-9, delete and 0; each press reports its {@link KeyEvent} key code to the
 * listener (KEYCODE_0..KEYCODE_9, KEYCODE_DEL).
 */
public class NumKeyboardView extends GridLayout {
    public interface OnKeyListener {
        void onKey(int keycode);
    }

    /**
     * LABELS and CODES must keep the same length and order. Index 9 is the blank cell left of 0;
     * its code is KEYCODE_UNKNOWN, which is what tells the constructor to disable it.
     */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
    private static final int[] CODES = {
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL};

    private OnKeyListener listener;

    public NumKeyboardView(Context context) {
        this(context, null);
    }

    public NumKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three columns lay the twelve keys out in four rows: 1-3, 4-6, 7-9, then blank, 0 and
        // delete.
        setColumnCount(3);
        for (int i = 0; i < LABELS.length; i++) {
            Button key = new Button(context);
            key.setText(LABELS[i]);
            final int code = CODES[i];
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                key.setEnabled(false);
            } else {
                // The listener field is read at click time, so setListener may be called after
                // construction. A press with no listener set is dropped.
                key.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onKey(code);
                    }
                });
            }
            addView(key);
        }
    }

    public void setListener(OnKeyListener listener) {
        this.listener = listener;
    }
}
