package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.emoji.bean.SearchResultSet;
import app.emoji.bean.SongRank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongRepositoryTest {

    /** The room page reads the menu as the songs (highest place first) and the singers, and the search flag as hasMore. */
    @Test
    public void ktvInfoGivesTheRoomPageItsMenuSingersAndSearchFlag() {
        SearchResultSet info = new SongRepository().parseKtvInfo("{\"o\":\"0\",\"b\":\"list\","
                + "\"a\":[{\"a1\":\"http://k.example/1\",\"a2\":\"Solo\",\"a3\":\"i1.png\",\"a4\":1},"
                + "{\"a1\":\"http://k.example/2\",\"a2\":\"Duet\",\"a3\":\"i2.png\",\"a4\":2}],"
                + "\"c\":[{\"c3\":\"s1\",\"c4\":\"Ann\",\"c5\":\"1\"}]}");
        SongRank first = info.getSongs().get(0);
        assertEquals("Duet", first.getSongId());
        assertEquals("i2.png", first.getTitle());
        assertEquals("http://k.example/2", first.getArtist());
        assertEquals(2, info.getSongs().size());
        assertEquals("Ann", info.getSingers().get(0).singerName);
        assertFalse(info.hasMore);
    }

    /** A stored KTV info reply without its status gives no info (the room page then reads the bundled one) rather than a crash. */
    @Test
    public void ktvInfoWithoutItsStatusGivesNone() {
        assertNull(new SongRepository().parseKtvInfo("{\"m\":\"ok\",\"b\":\"search\"}"));
    }
}
