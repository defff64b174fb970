/*
 * Draws a column of index letters in equal-height cells and maps a touch's y position to a cell.
 * While the finger is down, each move into a new cell highlights it and tells the listener to show
 * the letter and scroll to it. Lifting or cancelling clears the highlight and hides the letter.
 * setLetterIndexType picks which of the two letter orders the cells hold.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index beside a list: touching a letter shows it and scrolls the list to it,
 * lifting the finger hides the shown letter.
 */
public class MySideBar extends View {

    /** Told of the letter under the finger. */
    public interface OnTouchingLetterChangedListener {
        void showLetter(String letter);

        void hideLetter();

        void scrollToLetter(String letter);
    }

    private static final String[] SONG_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final String[] COUNTRY_LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private String[] letters = SONG_LETTERS;
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted cell, or -1 for none; it also stops repeated moves within one cell
     * from calling the listener again.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySideBar(Context context) {
        super(context);
    }

    public MySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 0 and 1: song and singer lists, "#" last; 2: country list, "#" first. */
    public void setLetterIndexType(int type) {
        // Any value other than 2, not only 0 and 1, selects the song order.
        letters = type == 2 ? COUNTRY_LETTERS : SONG_LETTERS;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    String[] getLetters() {
        return letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Example: height 540 and 27 letters give 20 px cells, text size 14 and letter i's
        // baseline at 20 * (i + 1) - 4, so the first sits at 16.
        float cell = (float) height / letters.length;
        paint.setTextSize(cell * 0.7f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.GRAY);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            canvas.drawText(letters[i], x, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight();
        // Example: height 540 and y 110 give (int) (110 / 540 * 27) = 5, "F" in song order. A y
        // far enough below the bottom gives 27 or more, and one far enough above the top a
        // negative index; both are ignored below.
        int index = height == 0 ? -1 : (int) (event.getY() / height * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (listener != null) {
                    listener.hideLetter();
                }
                invalidate();
                // Every action, ACTION_DOWN included, is consumed here, so the whole gesture keeps
                // arriving at this view.
                return true;
            default:
                if (index >= 0 && index < letters.length && index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.showLetter(letters[index]);
                        listener.scrollToLetter(letters[index]);
                    }
                    invalidate();
                }
                return true;
        }
    }
}
