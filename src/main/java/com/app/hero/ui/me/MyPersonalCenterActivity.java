/*
 * Shows the signed-in user's personal center screen. onCreate sets the layout, then loadData reads
 * the current user id and the new-fans count that launch passes in, initTopBar sets the title and
 * back button, and bindClickListeners sends every entry row to onClick. onClick is the single
 * dispatcher: most song-related rows first set a page-source mode on SongLogManager and then start
 * their target screen. userId is loaded once in loadData and shared by the album, fans and
 * attention entries. While PayOrderManager reports a pending payment, the back key is consumed and
 * does nothing.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.CloudRecordActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.market.StarSongActivity;
import com.app.hero.ui.talentspace.UserSpaceBlackListActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.figure.MeMainManager;

import app.report.SongLogManager;

import api.WelfareApi;

import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.report.PageSource;
import app.download2.AccountDbManager;
import app.net.UrlConfig;
import app.net.ApiEndpoint;
import app.pay.PayOrderManager;
import app.message2.MessageManager;

public class MyPersonalCenterActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Created on the first album tap in onClick and reused for later taps.
     */
    private MeMainManager albumHelper = null;
    private String userId = null;
    /**
     * Copied from the intent extra in loadData; it is 0 when the extra is absent.
     */
    private int newFansNum = 0;
    private WelfareApi carHelper = null;

    private boolean figureOpened = false;

    /**
     * Creates the WelfareApi on first use and returns that same instance afterwards; only the car
     * branch of onClick calls it.
     */
    private WelfareApi getCarHelper() {
        if (carHelper == null) {
            carHelper = new WelfareApi();
        }
        return carHelper;
    }

    /**
     * Each show/hide helper looks its view up by id on every call instead of caching it, so they
     * can only run after setContentView in onCreate.
     */
    private void hideCarTag() {
        TextView car = (TextView) findViewById(R.id.carTag);
        car.setVisibility(View.GONE);
    }

    private void hideFansNew() {
        TextView tvNew = (TextView) findViewById(R.id.tvFansNew);
        tvNew.setVisibility(View.GONE);
    }

    private void hideStarSongNewTag() {
        TextView starSongNewTag = (TextView) findViewById(R.id.starSongNewTag);
        starSongNewTag.setVisibility(View.GONE);
    }

    /**
     * Every row shares this activity as its listener; a new row needs both an id here and a branch
     * in onClick, or its taps do nothing.
     */
    private void bindClickListeners() {
        View carLayout = findViewById(R.id.carLayout);
        carLayout.setOnClickListener(this);

        View backpacLayout = findViewById(R.id.backpacLayout);
        backpacLayout.setOnClickListener(this);

        View starSongLayout = findViewById(R.id.starSongLayout);
        starSongLayout.setOnClickListener(this);

        findViewById(R.id.figureLayout).setOnClickListener(this);

        findViewById(R.id.rlSong).setOnClickListener(this);
        findViewById(R.id.rlAlbumSong).setOnClickListener(this);
        findViewById(R.id.rlChorus).setOnClickListener(this);
        findViewById(R.id.rlCollection).setOnClickListener(this);
        findViewById(R.id.rlCloud).setOnClickListener(this);
        findViewById(R.id.rlAlbum).setOnClickListener(this);
        findViewById(R.id.rlFans).setOnClickListener(this);
        findViewById(R.id.rlAttention).setOnClickListener(this);
        findViewById(R.id.rlBlackList).setOnClickListener(this);
    }

    private void initTopBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.personal_center);

        View backBtnLayout = findViewById(R.id.topLeftLayout);
        backBtnLayout.setVisibility(View.VISIBLE);
        // The back area only finishes this activity.
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showFansNew() {
        TextView tvNew = (TextView) findViewById(R.id.tvFansNew);
        tvNew.setVisibility(View.VISIBLE);
        // Caps the badge text: 150 shows "99+", 99 shows "99". Counts of 0 or below never reach
        // here because loadData hides the badge instead.
        if (newFansNum > 99) {
            tvNew.setText("99+");
        } else {
            tvNew.setText("" + newFansNum);
        }
    }

    public static void launch(Activity act, int fansNew) {
        Intent i = new Intent(act, MyPersonalCenterActivity.class);
        // The extra key must match the one loadData reads, or the badge stays hidden.
        i.putExtra("new_fans_num", fansNew);
        act.startActivity(i);
    }

    private void loadData() {
        // The user id is read once per creation and reused by every later tap.
        userId = AccountDbManager.getInstance().getCurrentUserId();

        newFansNum = this.getIntent().getIntExtra("new_fans_num", 0);
        if (newFansNum > 0) {
            showFansNew();
        } else {
            hideFansNew();
        }

        // The car and star-song tags are hidden on every entry, whatever their stored state.
        hideCarTag();
        hideStarSongNewTag();
    }

    @Override
    public void onClick(View v) {
        // When AppUtils.canTriggerClick returns false, the tap is dropped before any branch runs.
        if (!AppUtils.canTriggerClick())
            return;

        if (v.getId() == R.id.figureLayout) {
            startActivity(new Intent(this, MyFigureShowActivity.class));
        } else if (v.getId() == R.id.carLayout) {
            String url = getCarHelper().getCachedWebUrl(R.string.CAR_URL);
            // A blank cached URL also falls back: "  " trims to length 0, so the resolved
            // MY_CAR_INFO endpoint is used.
            if (url == null || url.trim().length() == 0) {
                url = UrlConfig.resolveUrl(ApiEndpoint.MY_CAR_INFO);
            }
            WebViewOfBrowseActivity.openWebView(this, url, 0);
            hideCarTag();
            // Opening the car page both hides the tag now and stores false under this preference
            // key.
            PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_CAR", false);
        } else if (v.getId() == R.id.backpacLayout) {
            startActivity(new Intent(this, MyBackpackActivity.class));
        } else if (v.getId() == R.id.starSongLayout) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_STARSONG);
            hideStarSongNewTag();
            // Opening star songs marks message type 3 as read, and opening fans marks type 2,
            // along with hiding the matching badge.
            MessageManager.getInstance().markTypeRead(3);
            startActivity(new Intent(this, StarSongActivity.class));
        } else if (v.getId() == R.id.rlSong) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_MYSONG);
            startActivity(new Intent(this, MySongActivity.class));
        } else if (v.getId() == R.id.rlAlbumSong) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_MYALBUM);
            startActivity(new Intent(this, MyAlbumActivity.class));
        } else if (v.getId() == R.id.rlChorus) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_CHORUS);
            startActivity(new Intent(this, MyChorusActivity.class));
        } else if (v.getId() == R.id.rlCollection) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_FLLow);
            startActivity(new Intent(this, MyFavoriteActivity.class));
        } else if (v.getId() == R.id.rlCloud) {
            SongLogManager.INSTANCE.setMode(PageSource.SELFCENTER_CLOUD);
            CloudRecordActivity.start(this);
        } else if (v.getId() == R.id.rlAlbum) {
            if (albumHelper == null) {
                albumHelper = new MeMainManager();
            }
            albumHelper.openAlbumHome(this, userId);
        } else if (v.getId() == R.id.rlFans) {
            AppUtils.setProgressBit(2);
            // The fans badge is hidden before FansActivity starts, so it is gone when the user
            // returns.
            hideFansNew();
            FansActivity.start(this, userId);
            MessageManager.getInstance().markTypeRead(2);
        } else if (v.getId() == R.id.rlAttention) {
            AttentActivity.launch(this, userId);
        } else if (v.getId() == R.id.rlBlackList) {
            startActivity(new Intent(this, UserSpaceBlackListActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadData, because its helpers call findViewById.
        setContentView(R.layout.me_personal_center_layout);
        figureOpened = PrefsHelper.getBooleanPref("KURO_FIGURE_ISOPEN", false);
        loadData();
        initTopBar();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the root layout to AppUtils.unbindLayout.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen stays open while a payment is
        // pending; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && PayOrderManager.getInstance().isPayPending()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
