/*
 * Screen with two tappable entries under a top bar titled by the my_music_str string; taps on
 * either entry and on the top-left area are passed to an ActivityAction presenter, an
 * ActivityRouter. Layout and listeners are built in onCreate and again in onNewIntent, and
 * onResume fills songPath with the current user id when it is blank.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.karaoke.playlist.ActivityAction;
import app.playerbridge.ActivityRouter;
import app.util2.AppUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

public class OnlineSongListActivity
extends SwipeBackActivity
implements View.OnClickListener {
    private String songPath = null;
    private ActivityAction presenter = null;
    private TextView lastPlayTv = null;
    private TextView cacheSongTv = null;

    /**
     * The presenter is created only once, so a new intent re-inflates the views but keeps the same
     * router.
     */
    private void initialize() {
        this.setContentView(R.layout.online_song_list_layout);
        if (this.presenter == null) {
            this.presenter = new ActivityRouter();
        }
        this.setupTopBar();
        this.bindClickListeners();
    }

    private void bindClickListeners() {
        this.lastPlayTv = (TextView)this.findViewById(R.id.lastPlayTv);
        this.lastPlayTv.setOnClickListener(this);
        this.cacheSongTv = (TextView)this.findViewById(R.id.cacheSongTv);
        this.cacheSongTv.setOnClickListener(this);
    }

    private void setupTopBar() {
        ((TextView)this.findViewById(R.id.titleTV)).setText(R.string.my_music_str);
        View lv = this.findViewById(R.id.topLeftLayout);
        lv.setVisibility(View.VISIBLE);
        lv.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // The top-left area calls presenter.onDestroy with this activity.
                presenter.onDestroy(OnlineSongListActivity.this);
            }
        });
    }

    /**
     * A null activity makes this a no-op.
     */
    public static void start(Activity activity) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, OnlineSongListActivity.class);
        activity.startActivity(intent);
    }

    public void onClick(View view) {
        int id = view.getId();
        // lastPlayTv maps to presenter.onResume(this) and cacheSongTv to presenter.onPause(this);
        // other ids are ignored.
        if (id == R.id.lastPlayTv) {
            presenter.onResume(this);
        } else if (id == R.id.cacheSongTv) {
            presenter.onPause(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialize();
    }

    protected void onDestroy() {
        super.onDestroy();
        View rootView = this.findViewById(R.id.rootLayout);
        // The root layout is passed to AppUtils.unbindLayout after the superclass teardown.
        AppUtils.unbindLayout(rootView);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before the layout is rebuilt.
        this.setIntent(intent);
        this.initialize();
    }

    protected void onResume() {
        super.onResume();
        // Filled only when null or blank, so a value set once survives later resumes.
        if (null == this.songPath || this.songPath.trim().length() == 0) {
            this.songPath = AccountDbManager.getInstance().getCurrentUserId();
        }
    }
}
