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

import java.util.ArrayList;

import app.model.MediaItem;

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
        assertEquals("22", ((MediaItem) all.get(0)).getTitle());

        chorus.removeSong("21");
        assertFalse(chorus.hasSong("21"));
        assertNull(chorus.getSong("21"));
        assertEquals(1, chorus.getAllSongs().size());
    }
}
