package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.context.SwipeBackActivity;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.TrackRecord;

/**
 * The play screen of a song: opened with the song, the user's earlier work of it (or null) and the
 * play mode chosen by the caller.
 */
public class PlayActivity extends SwipeBackActivity {

    public static final String EXTRA_SONG = "play#song";
    public static final String EXTRA_WORK = "play#work";
    public static final String EXTRA_MODE = "play#mode";

    /** Set when a work changed, so the work lists reload it; the lists clear it after reloading. */
    public static boolean recordChanged = false;

    private TrackRecord song;
    private CacheRecInfo work;
    private int playMode;
    /** The rank the play is entered in; -1 while it is entered in none. */
    private int rankState = -1;

    public static void start(Activity activity, TrackRecord song, CacheRecInfo work, int mode) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra(EXTRA_SONG, song);
        intent.putExtra(EXTRA_WORK, work);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.song = (TrackRecord) intent.getSerializableExtra(EXTRA_SONG);
        this.work = (CacheRecInfo) intent.getSerializableExtra(EXTRA_WORK);
        this.playMode = intent.getIntExtra(EXTRA_MODE, 0);
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getRankState() {
        return rankState;
    }
}
