package com.app.hero.ui.chorus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download2.AccountDbManager;
import app.model.RankedItem;

@RunWith(RobolectricTestRunner.class)
public class ChorusScreensTest {

    @Test
    public void ownChorusDetailsOfferEditing() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusDetailsActivity.class)
                .putExtra("record_id", "r1").putExtra("song_name", "Duet").putExtra("usr_id", "1001");
        ChorusDetailsActivity activity = Robolectric.buildActivity(ChorusDetailsActivity.class, intent).setup().get();
        TextView edit = activity.findViewById(R.id.topRightTV);

        assertEquals("Duet", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void partakeShowsThePairOfADuetWithoutLoading() {
        RankedItem one = new RankedItem();
        RankedItem two = new RankedItem();
        two.setRank(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusPartakeActivity.class)
                .putExtra("INTENT_KEY_RECID", "r1").putExtra("INTENT_KEY_CHORUSE_ONE", one).putExtra("INTENT_KEY_CHORUSE_TWO", two);
        ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.gvChorusPartake);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
    }
    @Test
    public void partakersOfARecordAreListedFromTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"2\",\"b\":[{\"b1\":\"u1\",\"b2\":\"Amy\"},{\"b1\":\"u2\",\"b2\":\"Bob\"}]}"));
            android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            ChorusPartakeActivity.start(host, "r1", new RankedItem(), new RankedItem());
            ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            GridView grid = activity.findViewById(R.id.gvChorusPartake);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            assertEquals("/api/v4/GetChoursUserList?record_id=r1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Amy", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvUserName)).getText().toString());
            assertEquals("Bob", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvUserName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void partakersShowTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusPartakeActivity.class).putExtra("INTENT_KEY_RECID", "r1");
            ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class, intent).setup().get();
            TextView message = activity.findViewById(R.id.listMsgView);
            ScreenTestSupport.until(() -> message.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), message.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.gvChorusPartake).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
