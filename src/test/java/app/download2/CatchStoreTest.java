/*
 * Robolectric tests of CatchStore, a shared instance holding catch records, a latest-play list and
 * per-user cloud marks. In setUp, services are enabled and the static manager field is cleared by
 * reflection, along with the AccountDbManager instance, before a new store is fetched; tearDown
 * clears both again. The cloud-mark test links the two: the current user id set on
 * AccountDbManager decides whose marks CatchStore reads and writes.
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

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.model5.SongRequest;

@RunWith(RobolectricTestRunner.class)
public class CatchStoreTest {

    private CatchStore store;

    @Before
    public void setUp() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // The reset comes before getInstance so the store used here is created within this test.
        resetSingleton();
        AccountDbManager.clearInstance();
        store = CatchStore.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        resetSingleton();
        AccountDbManager.clearInstance();
    }

    /** The store's helper is bound to the application of the test that made it. */
    private static void resetSingleton() throws Exception {
        // The field is static, so it is read and set with a null receiver.
        Field f = CatchStore.class.getDeclaredField("manager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Argument mapping as the assertions read it: recId goes to the name, songName to the artist
     * name value and reads back through getAlbum, and state to the offset. For example,
     * song("101", "Moon", 1) gives getName "101" and getAlbum "Moon".
     */
    private static SongRequest song(String recId, String songName, int state) {
        SongRequest s = new SongRequest();
        s.setName(recId);
        s.setArtistNameValue(songName);
        s.setCoverUrl("singer");
        s.setOffset(state);
        return s;
    }

    /** Record ids are numeric (SongRequest.setName keeps them as they are). A catch is stored once; state 4 puts it in the finished list, any other state in the unfinished one. */
    @Test
    public void catchRecordMovesFromUnfinishedToFinished() {
        store.addCatchRecord(song("101", "Moon", 1));
        // A second add with the same id is ignored: record 101 still reads "Moon", not "Moon
        // again", and the unfinished count is 2, not 3.
        store.addCatchRecord(song("101", "Moon again", 1));
        store.addCatchRecord(song("102", "Sun", 1));
        // With no record in state 4, the finished list comes back as null, not as an empty list.
        assertNull(store.getCatchList());
        assertEquals(2, store.getUnfinishedCatches().size());

        store.setCatchState("101", 4);
        // The progress value 80 reads back through getPlays and the mp3 url through getRemark.
        store.updateProgress("101", 80);
        store.updateMp3Url("101", "m.mp3");
        ArrayList<SongRequest> done = store.getCatchList();
        assertEquals(1, done.size());
        assertEquals("101", done.get(0).getName());
        assertEquals("Moon", done.get(0).getAlbum());
        assertEquals(80, done.get(0).getPlays());
        assertEquals("m.mp3", done.get(0).getRemark());
        assertEquals(1, store.getUnfinishedCatches().size());

        // Search matches part of the song name: "oo" finds "Moon" among finished records, while
        // "Sun" finds none there (null) but one unfinished record.
        assertEquals(1, store.searchCatchList("oo").size());
        assertNull(store.searchCatchList("Sun"));
        assertEquals(1, store.searchUnfinishedCatches("Sun").size());

        // After updateCatchState(1, 4), the remaining state-1 record 102 is finished too, so the
        // finished list holds two.
        store.updateCatchState(1, 4);
        assertEquals(2, store.getCatchList().size());
        store.deleteCatchRecord("101");
        assertNull(store.getCatchRecord("101"));
        assertEquals("102", store.getCatchRecord("102").getName());
    }

    /** The latest-play list comes back newest first, counts and clears. */
    @Test
    public void latestPlayListIsNewestFirst() {
        store.addLatestPlay(song("1", "A", 0));
        store.addLatestPlay(song("2", "B", 0));
        // Adding id 1 again neither adds a row (the count stays 2) nor moves it ahead: 2 is still
        // first.
        store.addLatestPlay(song("1", "A", 0));
        assertEquals(2, store.countLatestPlay());
        ArrayList<SongRequest> list = store.getLatestPlayList();
        assertEquals("2", list.get(0).getName());
        assertEquals("1", list.get(1).getName());

        store.deleteLatestPlay("2");
        assertEquals(1, store.countLatestPlay());
        store.clearLatestPlay();
        assertEquals(0, store.countLatestPlay());
        // As with the catch list, an empty latest-play list reads back as null.
        assertNull(store.getLatestPlayList());
    }

    /** Cloud marks need a signed-in user and belong to that user. */
    @Test
    public void cloudRecordsBelongToTheSignedInUser() {
        // With user id "0" the add is not kept, so no mark is found.
        AccountDbManager.getInstance().setCurrentUserId("0");
        store.addCloudRecord("123");
        assertFalse(store.hasCloudRecord("123"));

        AccountDbManager.getInstance().setCurrentUserId("42");
        store.addCloudRecord("123");
        assertTrue(store.hasCloudRecord("123"));
        // Marks are kept per current user, so user 43 does not see 42's mark.
        AccountDbManager.getInstance().setCurrentUserId("43");
        assertFalse(store.hasCloudRecord("123"));

        // Delete acts on the current user's marks, so the test switches back to 42 first.
        AccountDbManager.getInstance().setCurrentUserId("42");
        store.deleteCloudRecord("123");
        assertFalse(store.hasCloudRecord("123"));
    }
}
