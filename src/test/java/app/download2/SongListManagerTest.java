/*
 * Robolectric tests of SongListManager: a paged song history, a song-detail fetch parsed from a
 * server reply, and two list transforms, sortSongs and groupSongsByLetter. The transforms take
 * mixed lists of letter strings and TrackDetail objects. Both setUp and tearDown clear the shared
 * instance, so history rows do not carry over between tests.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.hero.ui.context.HeroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.emoji.bean.SongBuilder;
import app.emoji.bean.TrackDetail;

@RunWith(RobolectricTestRunner.class)
public class SongListManagerTest {

    private SongListManager manager;

    @Before
    public void setUp() {
        HeroApplication.getInstance().servicesEnabled = true;
        SongListManager.clearInstance();
        manager = SongListManager.getInstance();
    }

    @After
    public void tearDown() {
        SongListManager.clearInstance();
    }

    /**
     * hash is the song id the history is keyed on, singer holds the display name checked later,
     * and lastModified sets the order.
     */
    private static SongBuilder sung(String songId, long time) {
        SongBuilder b = new SongBuilder();
        b.hash = songId;
        b.sourceId = "u1";
        b.singer = "Song " + songId;
        b.status = 1;
        b.lastModified = time;
        return b;
    }

    /**
     * A song sung again only moves up in the history; pages are newest first; a deleted song is
     * gone; past the end there is no page.
     */
    @Test
    public void historyKeepsOneRowPerSongNewestFirstInPages() {
        manager.addSongHistory(sung("1", 100));
        manager.addSongHistory(sung("2", 200));
        manager.addSongHistory(sung("3", 300));
        // Singing song 1 again at time 400 replaces its row instead of adding one, and moves it to
        // the top.
        manager.addSongHistory(sung("1", 400));

        // Pages start at 1: page (1, 2) gives songs 1 and 3, page (2, 2) gives song 2, and page
        // (3, 2) lies past the end and returns null.
        ArrayList<SongBuilder> page1 = manager.querySongHistory(1, 2);
        assertEquals(2, page1.size());
        assertEquals("1", page1.get(0).hash);
        assertEquals("Song 1", page1.get(0).singer);
        assertEquals(400, page1.get(0).lastModified);
        assertEquals("3", page1.get(1).hash);
        ArrayList<SongBuilder> page2 = manager.querySongHistory(2, 2);
        assertEquals(1, page2.size());
        assertEquals("2", page2.get(0).hash);
        assertNull(manager.querySongHistory(3, 2));

        manager.deleteSongHistory("3");
        // With song 3 deleted, the first page is songs 1 and 2.
        assertEquals("2", manager.querySongHistory(1, 2).get(1).hash);
    }

    /** The detail reply's source and lyrics path land in their own fields. */
    @Test
    public void songDetailKeepsSourceApartFromLyricsPath() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        try {
            // The reply's t value comes back through getSource and its z value through
            // getLyricsPath; b carries the id 5 fetched below.
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"b\":\"5\",\"t\":\"src1\",\"z\":\"/lrc/5.lrc\"}"));
            app.emoji.bean.SongItem2 song = manager.fetchSongDetail("5");
            assertEquals("src1", song.getSource());
            assertEquals("/lrc/5.lrc", song.getLyricsPath());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    /**
     * fileSize holds the download state here: 3 for the finished tracks and 1 for the unfinished
     * one; lastPlayed is compared as a string.
     */
    private static TrackDetail track(String album, String artist, int state, String lastPlayed) {
        TrackDetail t = new TrackDetail();
        t.album = album;
        t.artist = artist;
        t.fileSize = state;
        t.lastPlayed = lastPlayed;
        return t;
    }

    /** Unfinished downloads come first; finished ones follow, latest sung first; letters are dropped. */
    @Test
    public void sortPutsUnfinishedFirstThenLatestSung() {
        TrackDetail old = track("a", "x", 3, "2026-01-01");
        TrackDetail recent = track("b", "x", 3, "2026-03-01");
        TrackDetail pending = track("c", "x", 1, null);
        ArrayList<Object> in = new ArrayList<>(Arrays.asList("A", old, pending, recent));

        // The letter "A" is dropped, the pending track comes first, and recent comes before old
        // because its lastPlayed string is later. The input list still holds 4 entries, so the
        // result is a separate list.
        ArrayList<Object> out = manager.sortSongs(in, 23);
        assertEquals(Arrays.asList(pending, recent, old), out);
        assertEquals(4, in.size());
    }

    /** Songs are put under their first letter in A..Z order; a repeat of title and singer is left out. */
    @Test
    public void groupPutsSongsUnderLettersAndDropsRepeats() {
        TrackDetail beta = track("Beta", "x", 3, null);
        TrackDetail alpha = track("alpha", "y", 3, null);
        TrackDetail alphaAgain = track("Alpha", "Y", 3, null);
        ArrayList<Object> in = new ArrayList<>(Arrays.asList(beta, alpha, alphaAgain));

        // "alpha"/"y" and "Alpha"/"Y" count as a repeat, so title and singer are compared without
        // regard to case; the first one, alpha, is kept, under the upper-case header "A".
        ArrayList<Object> out = manager.groupSongsByLetter(in, 21);
        assertEquals(Arrays.asList("A", alpha, "B", beta), out);
    }
}
