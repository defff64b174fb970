/*
 * Checks under Robolectric that the song search screen, opened with the word "love", builds its
 * first list row as the system-songs header. It checks two things: the row's text equals the
 * song_from_system_pf string, and its tip layout is gone. A local MockWebServer serves one canned
 * JSON reply that holds a single song entry.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.AppUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The song search's system-songs header is recognised as the system header and shows no tip. */
@RunWith(RobolectricTestRunner.class)
public class SongSearchSystemHeaderTest {

    @Test
    public void systemSongsHeaderHidesTheTip() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply is queued before the activity is built, so it is ready for the first
            // request the screen sends.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"0\",\"d\":[{\"d1\":\"s1\",\"d2\":\"Teresa\",\"d3\":\"Moon\"}]}"));
            ScreenTestSupport.allowNextStart();
            QuerySongActivity activity = Robolectric.buildActivity(QuerySongActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QuerySongActivity.class).putExtra("word", "love")).setup().get();
            ListView list = activity.getListView();
            // The adapter can still be null right after setup, so the test waits for an adapter
            // with at least two rows before building row 0.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            View header = list.getAdapter().getView(0, null, list);
            assertEquals(AppUtils.getStringRes(R.string.song_from_system_pf),
                    ((TextView) header.findViewById(R.id.textView)).getText().toString());
            // GONE rather than INVISIBLE, so the hidden tip takes no space in the header row.
            assertEquals(View.GONE, header.findViewById(R.id.tipLayout).getVisibility());
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            ServerStandIn.stop(server);
        }
    }
}
