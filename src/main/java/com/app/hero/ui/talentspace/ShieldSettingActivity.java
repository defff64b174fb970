/*
 * Lets the user toggle two shield flags, comment and device, for the profile passed in the
 * launching Intent, and reports the outcome when the screen closes. onCreate reads the SongRecord
 * extra and seeds the two booleans from its rank and total fields, where exactly 1 means shielded.
 * Each tap flips one boolean, mirrors it into the record as 1 or 0, marks the screen changed and
 * redraws both icons. Only when a tap has happened does finish() return the two values to the
 * caller and start a background request that sends the flags to the server.
 */
package com.app.hero.ui.talentspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import api.SocialApi;

import app.download2.AccountDbManager;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.image.ImageLoader;

import app.talent.model.SongRecord;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.DataCacheUtil;

public class ShieldSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Deserialized copy from the launch Intent; onCreate must set it before initViews, because
     * loadUserHeaders and the tap handler both read it.
     */
    private SongRecord userSpaceInfo = null;
    private boolean commentShielded = false;
    private boolean deviceShielded = false;

    private ImageView commentIv = null;
    private ImageView deviceIv = null;

    /**
     * Set by any tap, even one that a second tap undoes; it decides whether finish() sets a result
     * and sends a request.
     */
    private boolean settingChanged = false;

    /**
     * Both icons are redrawn from the booleans each time, so the pictures match the flags after
     * onCreate and after every tap.
     */
    private void updateIcons() {
        if (commentShielded) {
            commentIv.setImageResource(R.drawable.online_player_on);
        } else {
            commentIv.setImageResource(R.drawable.online_player_off);
        }

        if (deviceShielded) {
            deviceIv.setImageResource(R.drawable.online_player_on);
        } else {
            deviceIv.setImageResource(R.drawable.online_player_off);
        }
    }

    private void initViews() {
        commentIv = (ImageView) findViewById(R.id.shield_comment_iv);
        deviceIv = (ImageView) findViewById(R.id.shield_device_iv);

        commentIv.setOnClickListener(this);
        deviceIv.setOnClickListener(this);
        updateIcons();
        // Must run after userSpaceInfo is set, since it reads the record for the header images.
        loadUserHeaders();
    }

    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText("屏蔽设置");

        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs off the UI thread from finish(). It reads the current flags and the artist of
     * userSpaceInfo. Network and data errors end the call and are written to the log.
     */
    private Void sendShieldSetting(ShieldSettingActivity ctx) {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            // The server values are the inverse of the record values: a shielded flag is sent as 0
            // and an unshielded one as 1, so with only comments shielded the call sends device 1
            // and comment 0.
            Object resultInfo = SocialApi.getInstance().shieldComment(
                    userId,
                    userSpaceInfo.getArtist(),
                    deviceShielded ? 0 : 1,
                    commentShielded ? 0 : 1);
            AppLog.logKlog("屏蔽黑名单设置" + resultInfo);
        } catch (NetworkException | DataFetchException e) {
            AppLog.logKlog("屏蔽黑名单设置失败" + e);
        }

        return null;
    }

    /**
     * Both header views load the same image: the value from getLyrics is the source and is also
     * mapped through DataCacheUtil to a local cache path, with the default user icon as
     * placeholder.
     */
    private void loadUserHeaders() {
        ImageView userHeaderIv = (ImageView) findViewById(R.id.user_header_iv);

        String avatarUrl = userSpaceInfo.getLyrics();
        String userIconDir = DataCacheUtil.INSTANCE.getAppImagePath(userSpaceInfo.getLyrics());
        ImageLoader.loadWithPlaceholder(userHeaderIv, avatarUrl, userIconDir, R.drawable.user_default_icon);

        userHeaderIv = (ImageView) findViewById(R.id.user_header_iv1);
        ImageLoader.loadWithPlaceholder(userHeaderIv, userSpaceInfo.getLyrics(), DataCacheUtil.INSTANCE.getAppImagePath(userSpaceInfo.getLyrics()), R.drawable.user_default_icon);
    }

    public static void launch(Activity ctx, SongRecord userSpaceInfo) {
        Intent settingIntent = new Intent(ctx, ShieldSettingActivity.class);
        settingIntent.putExtra("userSpaceInfo", userSpaceInfo);
        // Request code 1 lets the caller match the result that finish() sets.
        ctx.startActivityForResult(settingIntent, 1);
    }

    @Override
    public void finish() {
        if (settingChanged) {
            Intent resultIntent = new Intent();
            // The extras carry the record's rank and total, which onClick keeps at 1 or 0 in step
            // with the booleans.
            resultIntent.putExtra("shieldComment", userSpaceInfo.getRank());
            resultIntent.putExtra("shieldDevice", userSpaceInfo.getTotal());
            setResult(Activity.RESULT_OK, resultIntent);
            // The request is started before super.finish() and reads the fields when it runs on
            // the background thread.
            WeakAsyncTask.TaskChain.begin(this).setAsyncExec(this::sendShieldSetting).start();
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // The tapped icon is chosen by view id; any other id only marks the screen changed and
        // redraws.
        settingChanged = true;
        if (view.getId() == R.id.shield_comment_iv) {
            if (commentShielded) {
                commentShielded = false;
                userSpaceInfo.setRank(0);
            } else {
                commentShielded = true;
                userSpaceInfo.setRank(1);
            }
        } else if (view.getId() == R.id.shield_device_iv) {
            if (deviceShielded) {
                deviceShielded = false;
                userSpaceInfo.setTotal(0);
            } else {
                deviceShielded = true;
                userSpaceInfo.setTotal(1);
            }
        }

        updateIcons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shield_setting_layout);
        Intent intent = getIntent();
        userSpaceInfo = (SongRecord) intent.getSerializableExtra("userSpaceInfo");
        // Only the exact value 1 counts as shielded; any other rank or total leaves the flag
        // false.
        if (userSpaceInfo.getRank() == 1) {
            commentShielded = true;
        }
        if (userSpaceInfo.getTotal() == 1) {
            deviceShielded = true;
        }
        initTitleBar();
        initViews();
    }
}
