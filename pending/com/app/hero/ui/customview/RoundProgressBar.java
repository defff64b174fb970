package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download ring of a song row: a RoomRoundProgressBar that also knows whether its download
 * is running. A running download shows the ring at full strength, a stopped one dimmed.
 */
public class RoundProgressBar extends RoomRoundProgressBar {
    private boolean downing = false;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDowning(false);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDowning(false);
    }

    public boolean isDowning() {
        return downing;
    }

    public void setDowning(boolean downing) {
        this.downing = downing;
        setAlpha(downing ? 1f : 0.5f);
        invalidate();
    }

    public void startDowning() {
        setDowning(true);
    }

    public void stopDowning() {
        setDowning(false);
    }
}
