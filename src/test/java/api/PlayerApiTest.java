package api;

import static org.junit.Assert.assertEquals;

import app.model.RankedItem;
import app.model5.ShareDetail;
import app.order.SongDetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlayerApiTest {

    /** getPlayInfo hands the reply text to parseSongInfo; the player reads the song id as caption, the singer as nickname and the song's name as content. */
    @Test
    public void playInfoGivesThePlayerTheSongIdAndSingerName() {
        ShareDetail info = ReflectionHelpers.callInstanceMethod(new PlayerApi(), "parseSongInfo",
                ClassParameter.from(String.class, "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"e\":\"Ann\"}"),
                ClassParameter.from(String.class, "r1"));
        assertEquals("s5", info.getCaption());
        assertEquals("Ann", info.getNickname());
        assertEquals("Moon", info.getContent());
    }

    /** Comment rows (OnlinePlayerAdapter) show name, text, time and avatar and tell own comments by the author id. */
    @Test
    public void songCommentsFillWhatTheCommentRowsShow() {
        ArrayList<SongDetail> comments = ReflectionHelpers.callInstanceMethod(new PlayerApi(), "parseComments",
                ClassParameter.from(String.class, "{\"a\":\"http://i.example/\",\"b\":\"http://u.example/\","
                        + "\"d\":[{\"d1\":\"c7\",\"d2\":\"42\",\"d4\":\"Ann\",\"d5\":\"Nice\",\"d6\":\"today\"}]}"));
        SongDetail comment = comments.get(0);
        assertEquals("c7", comment.getCommentId());
        assertEquals("c7", comment.getSongId());
        assertEquals("42", comment.getSingerName());
        assertEquals("Ann", comment.getAlbumName());
        assertEquals("Nice", comment.getFileUrl());
        assertEquals("today", comment.getLrcUrl());
        assertEquals("http://u.example/42", comment.getCoverUrl());
    }

    /** Chorus rows (OnlinePlayerAdapter) show avatar, name, gender and counts and hand on the chorus and singer ids. */
    @Test
    public void chorusListFillsWhatTheChorusRowsShow() {
        ArrayList<RankedItem> list = ReflectionHelpers.callInstanceMethod(new PlayerApi(), "parseChorusList",
                ClassParameter.from(String.class, "{\"a\":\"http://i.example/\",\"b\":\"http://u.example/\","
                        + "\"d\":[{\"d1\":\"k3\",\"d2\":\"42\",\"d4\":\"Ann\",\"d9\":5,\"da\":6,\"dc\":0}]}"));
        RankedItem chorus = list.get(0);
        assertEquals("k3", chorus.getName());
        assertEquals("42", chorus.getCategory());
        assertEquals("Ann", chorus.getImageUrl());
        assertEquals("http://u.example/42", chorus.getLabel());
        assertEquals("0", chorus.getDetailUrl());
        assertEquals(5, chorus.getLevel());
        assertEquals(6, chorus.getLikeCount());
    }
}
