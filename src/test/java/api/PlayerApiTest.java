package api;

import static org.junit.Assert.assertEquals;

import app.model5.ShareDetail;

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
}
