package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OnlinePlayerScreensTest {

    private static String errorText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.errorTv)).getText().toString();
    }

    @Test
    public void emptyCacheAndHistoryShowTheirEmptyTexts() {
        Activity cache = Robolectric.buildActivity(OnlineCacheSongActivity.class).setup().get();
        assertEquals(cache.getString(R.string.you_catch_any_song), errorText(cache));
        Activity history = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        assertEquals(history.getString(R.string.no_playing_song), errorText(history));
    }

    @Test
    public void historyTitleIsShownInTheScreensOwnTitleBar() {
        Activity history = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        TextView title = history.findViewById(R.id.titleTV);
        assertEquals(history.getString(R.string.lastPlay_str), title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void randomListenIsTitledByItsListType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineFavoriteOrRandomListenActivity.class)
                .putExtra("type", 1);
        Activity activity = Robolectric.buildActivity(OnlineFavoriteOrRandomListenActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.randomListen_str),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void playingListSingleButtonTurnsSingleLoopOn() {
        Activity activity = Robolectric.buildActivity(OnlinePlayingListActivity.class).setup().get();
        activity.findViewById(R.id.single_View).performClick();
        ImageView single = activity.findViewById(R.id.single_Iv);
        assertEquals(R.drawable.online_player_single_on, shadowOf(single.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barrageSetupBackReturnsTheDeletedIds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrageSetupActivity.class)
                .putExtra("recId", "r1");
        Activity activity = Robolectric.buildActivity(BarrageSetupActivity.class, intent).setup().get();

        activity.findViewById(R.id.topLeftLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringArrayListExtra("delBarrageIdList"));
    }

    @Test
    public void shieldedUsersAreTitledAndCloseFromTheTopBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrageShieldUserActivity.class)
                .putExtra("recId", "r1");
        Activity activity = Robolectric.buildActivity(BarrageShieldUserActivity.class, intent).setup().get();
        assertEquals("解除屏蔽", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerOpensWithItsActionButtonsReadyToSing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class)
                .putExtra("rec_id", "5005");
        Activity activity = Robolectric.buildActivity(OnlinePlayerActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.kSongBtn_str),
                ((TextView) activity.findViewById(R.id.ksong_tv)).getText().toString());
    }
}
