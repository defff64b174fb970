/*
 * Opens the song video screen with its video fetch overridden to return one known video, then
 * checks that the list shows that video and that the web view was loaded with its id.
 */
package com.app.hero.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    /** The video search goes to an outside service; this screen is handed its answer instead. */
    public static class AnsweredSongMvActivity extends SongMvActivity {
        /**
         * Replaces the network fetch, so the screen lists exactly this one item; only its title
         * and id are asserted.
         */
        @Override
        protected ArrayList<VideoItem> fetchVideos() {
            VideoItem video = new VideoItem();
            video.setTitle("Night songs live");
            video.setVideoId("XNz42");
            video.setViewCount(12);
            video.setPublishedDate("2020-01-01");
            ArrayList<VideoItem> videos = new ArrayList<>();
            videos.add(video);
            return videos;
        }
    }

    @Test
    public void songVideosAreListedAndTheFirstPlays() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnsweredSongMvActivity.class)
                .putExtra("SONGNAME", " Night songs ");
        SongMvActivity activity = Robolectric.buildActivity(AnsweredSongMvActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.mv_list);
        // The list is filled after setup returns, so the test polls until an adapter is attached.
        ScreenTestSupport.until(() -> list.getAdapter() != null);

        // Inflating row 0 with no recycled view gives that row's title text.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Night songs live", title.getText().toString());
        WebView web = activity.findViewById(R.id.song_mv_web);
        // The page data handed to the web view through loadData carries vid:"XNz42", the first
        // video's id.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("vid:\"XNz42\""));
    }
}
