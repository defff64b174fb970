/*
 * Saves emoticon packs through EmoticonDao for two users. A pack saved twice for one user must
 * leave one row with the latest fields, the enabled flag and height included, and deletion must
 * clear it.
 */
package app.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.emoji.entity.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class EmoticonDaoTest {
    /**
     * Fills every field the round trip checks, with the image URL built from the id.
     */
    private static DownloadItem pack(String id, String title, boolean enabled) {
        DownloadItem item = new DownloadItem();
        item.id = id;
        item.title = title;
        item.imageUrl = "http://cdn.test/" + id + ".png";
        item.enabled = enabled;
        item.height = "64";
        return item;
    }

    @Test
    public void aSavedPackComesBackWholeAndSavingItAgainUpdatesItsOneRow() {
        EmoticonDao dao = new EmoticonDao();
        dao.saveEmoticon("u1", pack("p1", "Cats", true));
        dao.saveEmoticon("u1", pack("p1", "Cats 2", false));
        dao.saveEmoticon("u2", pack("p2", "Dogs", true));

        ArrayList<DownloadItem> mine = dao.getEmoticons("u1");
        assertEquals(1, mine.size());
        assertEquals("Cats 2", mine.get(0).title);
        assertEquals("http://cdn.test/p1.png", mine.get(0).imageUrl);
        assertEquals("64", mine.get(0).height);
        assertFalse(mine.get(0).enabled);
        assertTrue(dao.hasEmoticon("u2", "p2"));

        // hasEmoticonByName takes no user, so it is false only once p1 is gone for u1, the one
        // user that had it.
        dao.deleteEmoticon("u1", "p1");
        assertFalse(dao.hasEmoticonByName("p1"));
        dao.deleteEmoticon("u2", "p2");
    }
}
