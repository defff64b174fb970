/*
 * Opens live_room_ksong_layout with three boolean flags in the intent, and no result is expected.
 * onCreate only sets the layout; when the activity is destroyed, its root layout is handed to
 * AppUtils.unbindLayout.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util2.AppUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;

public class LiveRoomKsongActivity extends BaseFragmentActivity
{
    
    public static void start(Activity activity, boolean isLiveRoom, boolean isShareAuction, boolean isFunLmOn)
    {
        Intent intent = new Intent(activity, LiveRoomKsongActivity.class);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("IS_SHARE_AUCTION", isShareAuction);

        intent.putExtra("IS_FUN_LM_ON", isFunLmOn);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_ksong_layout);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This runs after super.onDestroy, on the layout that onCreate set.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }
}
