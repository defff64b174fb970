/*
 * Robolectric tests of ChorusDownloader, which keeps finished chorus sings and fetches a sing's
 * file. SongDownloadManager, SongInfoDb and ChorusDownloader are reset in setUp and again in
 * tearDown, so each test starts with empty stores. The first test shows that chorus sings also
 * appear through SongDownloadManager.getAllSongs. The second test fetches from a MockWebServer and
 * checks that the file lands at the cache path resolved for the sing id.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.context.HeroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.MediaItem;
import app.util2.CacheKeys;
import com.app.hero.ui.ServerStandIn;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChorusDownloaderTest {

    @Before
    public void setUp() {
        HeroApplication.getInstance().servicesEnabled = true;
        SongDownloadManager.resetInstance();
        SongInfoDb.clearInstance();
        ChorusDownloader.reset();
    }

    @After
    public void tearDown() {
        setUp();
    }

    /**
     * Field mapping: title is the sing id, cover is the partner name (read back by getUserName),
     * and lyric is "head-" plus the partner (read back by getHeaderUrl); the total count of 2 is
     * kept as given.
     */
    private static MediaItem sing(String singId, String partner) {
        MediaItem m = new MediaItem();
        m.setTitle(singId);
        m.setCover(partner);
        m.setLyric("head-" + partner);
        m.setTotalCount(2);
        return m;
    }

    /**
     * A finished chorus sing is kept with its partner's name and head image, shows in the
     * download list after the solo songs, newest first, and is gone once removed.
     */
    @Test
    public void finishedChorusSingIsListedAndRemoved() {
        SongDownloadManager manager = SongDownloadManager.getInstance();
        ChorusDownloader chorus = ChorusDownloader.getInstance();
        chorus.insertSong(sing("21", "Ann"));
        chorus.insertSong(sing("22", "Bob"));

        assertTrue(chorus.hasSong("21"));
        assertEquals("Ann", chorus.getUserName("21"));
        assertEquals("head-Bob", chorus.getHeaderUrl("22"));
        assertEquals(2, chorus.getSong("21").getTotalCount());
        ArrayList<Object> all = manager.getAllSongs();
        assertEquals(2, all.size());
        // The later-inserted 22 comes first, so the list is newest first; with no solo songs
        // queued, the two chorus sings make up the whole list.
        assertEquals("22", ((MediaItem) all.get(0)).getTitle());

        chorus.removeSong("21");
        assertFalse(chorus.hasSong("21"));
        assertNull(chorus.getSong("21"));
        assertEquals(1, chorus.getAllSongs().size());
    }

    /** A sing with no song id and no lyric name is fetched as its main file alone, and succeeds. */
    @Test
    public void singWithoutLyricNameDownloadsItsMainFile() throws Exception {
        MockWebServer server = ServerStandIn.start();
        File main = new File(CacheKeys.FileStorage.pathResolver.resolveCachePath("31"));
        try {
            List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/sing31", "abc");
            // A return value of 1 counts as success; only the id and the url are given, and every
            // other argument is null or 0.
            assertEquals(1, ChorusDownloader.getInstance().downloadSong("31", server.url("/sing31").toString(),
                    null, null, null, 0, null, null));
            assertTrue(main.exists());
        } finally {
            // The cached file is deleted and the server stopped even when an assertion fails, so
            // later tests do not find the file.
            main.delete();
            ServerStandIn.endPlayLogUpload();
            ServerStandIn.stop(server);
        }
    }
}
