package com.app.hero.ui.talentspace;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;

import app.order.Order;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalentSpaceScreensTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replyScreenTitlesAReplyAndCountsTheCharactersLeft() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceAddAndReplyCommentActivity.class)
                .putExtra("share_id", "s1").putExtra("comment_id", "c1").putExtra("type", 1)
                .putExtra("org_comment_username", "amy").putExtra("org_comment", "nice");
        TalentSpaceAddAndReplyCommentActivity activity =
                Robolectric.buildActivity(TalentSpaceAddAndReplyCommentActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.reply_comment), text(activity, R.id.titleTV));
        ((EditText) activity.findViewById(R.id.input_edit)).setText("hello");
        assertEquals("135", text(activity, R.id.words_limit_tv));
    }

    @Test
    public void aStatusHandedInIsShownWithoutAFetch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceStatusContentActivity.class)
                .putExtra("statuses_id", "9").putExtra("statuses_type", 1).putExtra("statuses", new Order());
        TalentSpaceStatusContentActivity activity =
                Robolectric.buildActivity(TalentSpaceStatusContentActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.system_notice_share), text(activity, R.id.titleTV));
    }

    @Test
    public void reportScreenOpensUnderTheReportTitle() {
        ReportInputActivity activity = Robolectric.buildActivity(ReportInputActivity.class).setup().get();

        assertEquals(activity.getString(R.string.msg_menu_report), text(activity, R.id.titleTV));
    }

    @Test
    public void recordQueryOffersTheSearchBox() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRecordActivity.class)
                .putExtra("userId", "7").putExtra("userName", "amy");
        QueryRecordActivity activity = Robolectric.buildActivity(QueryRecordActivity.class, intent).setup().get();

        EditText search = activity.findViewById(R.id.queryEdit);
        assertEquals(activity.getString(R.string.query_record_str_tip), search.getHint().toString());
        assertEquals(1, activity.getListView().getFooterViewsCount());
    }
}
