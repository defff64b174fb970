package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.order.SongFileInfo;

@RunWith(RobolectricTestRunner.class)
public class ShareInfoDaoTest {

    @Before
    public void setUp() {
        ShareInfoDao.reset();
    }

    @After
    public void tearDown() {
        ShareInfoDao.reset();
    }

    /**
     * A cached online record comes back with each field where it was put: the singer stays the
     * singer and the head image stays the head image. Only type 3 rows are found.
     */
    @Test
    public void cachedShareInfoReadsBackUnchanged() {
        ShareInfoDao dao = ShareInfoDao.getInstance();
        dao.insert(new SongFileInfo("rec1", 3, "Moon", "Singer,Partner", "head.png", "a.mp3", "s.dat", null));
        dao.insert(new SongFileInfo("rec2", 1, "Sun", "Other", "h2.png", "b.mp3", "t.dat", null));

        SongFileInfo info = dao.querySongShare("rec1");
        assertEquals("rec1", info.getSongId());
        assertEquals("Moon", info.getFileName());
        assertEquals("Singer,Partner", info.getFilePath());
        assertEquals("head.png", info.getLrcUrl());
        assertEquals("a.mp3", info.getMp3Url());
        assertEquals("s.dat", info.getScoreUrl());
        assertNull(dao.querySongShare("rec2"));
    }
}
