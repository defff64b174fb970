package com.app.hero.ui.talentsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.talent.model.SongDetail;

@RunWith(RobolectricTestRunner.class)
public class TalentSquareScreensTest {

    @Test
    public void allBangListsTheBoardsItWasHanded() {
        ArrayList<SongDetail> boards = new ArrayList<>();
        SongDetail board = new SongDetail();
        board.setTitle("Weekly");
        boards.add(board);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAllBangActivity.class)
                .putExtra("TALENT_SQUARE_HEAD_INFO", boards);
        TalentAllBangActivity activity = Robolectric.buildActivity(TalentAllBangActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_all);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Weekly", ((TextView) row.findViewById(R.id.tv_bangName)).getText().toString());
    }

    @Test
    public void detailBangIsTitledWithTheBoardItWasOpenedFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSquareDetailBangActivity.class)
                .putExtra("BANG_ID", 3).putExtra("BANG_NAME", "Weekly");
        TalentSquareDetailBangActivity activity = Robolectric.buildActivity(TalentSquareDetailBangActivity.class, intent).setup().get();

        assertEquals("Weekly", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getFooterViewsCount());
    }

    @Test
    public void moreBoardsOpensUnderItsRecommendationTitle() {
        TalentSelectionAndPetMoreBangActivity activity =
                Robolectric.buildActivity(TalentSelectionAndPetMoreBangActivity.class).setup().get();

        assertEquals(activity.getString(R.string.talent_bottom_more_recomment),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void findFriendTitleBarClosesTheScreen() {
        TalentFindFriendActivity activity = Robolectric.buildActivity(TalentFindFriendActivity.class).setup().get();

        assertEquals(activity.getString(R.string.find_friend_btn_str),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fansListIsTitledAndSaysWhenNoListCame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAttentionAndFansActivity.class)
                .putExtra("type", 2).putExtra("user_id", "501");
        TalentAttentionAndFansActivity activity =
                Robolectric.buildActivity(TalentAttentionAndFansActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressLayout);
        ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);

        assertEquals(activity.getString(R.string.fans_name_str), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(activity.getString(R.string.get_data_fail),
                ((TextView) activity.findViewById(R.id.searchResultTip)).getText().toString());
    }
}
