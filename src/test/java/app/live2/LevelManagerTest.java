/*
 * Checks LevelManager answering level lookups from a JSON table saved in DataCacheUtil under the
 * level config path. The first test caches two entries and checks name, id and size lookups,
 * including unknown ids and id 0. The second caches a table whose "o" field is "1" and expects no
 * level to be found, whether loadLevels is called or not.
 */
package app.live2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {

    private static void cache(String json) {
        // Each test writes its own table first, so later lookups read what this call stored.
        DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getLevelConfigPath(), json);
    }

    @Test
    public void cachedLevelTableAnswersLevelNamesAndSizes() {
        // In each entry, a1 is the id, ac the name, and ad and ae the width and height, as the
        // getLevelSize assertion shows.
        cache("{\"o\":0,\"pLevelVersion\":3,\"a\":["
                + "{\"a1\":5,\"ac\":\"http://img.example/lv5.png\",\"ad\":40,\"ae\":60},"
                + "{\"a1\":6,\"ac\":\"http://img.example/lv6.png\",\"ad\":44,\"ae\":64}]}");
        LevelManager levels = new LevelManager();
        // the table is read from the cache on the first lookup by name
        assertEquals(64, levels.getLevelIdByName("http://img.example/lv6.png"));
        // A name that is not in the table gives 0, not an exception.
        assertEquals(0, levels.getLevelIdByName("http://img.example/lv9.png"));
        assertEquals("http://img.example/lv5.png", levels.getLevelName(5));
        // An id that is not in the table gives null, while id 0 below gives an empty string, so
        // the two cases differ.
        assertNull(levels.getLevelName(7));
        assertEquals("", levels.getLevelName(0));
        // The size is Point(ad, ae) of the entry with id 6.
        assertEquals(new Point(44, 64), levels.getLevelSize(6));
        // id 0 gives (-1, -1) rather than null.
        assertEquals(new Point(-1, -1), levels.getLevelSize(0));
    }

    @Test
    public void closedOrMissingTableGivesNoLevels() {
        // Here "o" is the string "1" instead of 0, and the one entry has only an id and a name.
        cache("{\"o\":\"1\",\"a\":[{\"a1\":5,\"ac\":\"x\"}]}");
        LevelManager closed = new LevelManager();
        // Even after an explicit load, no name is found for id 5.
        closed.loadLevels(-1);
        assertNull(closed.getLevelName(5));
        // A new manager with no explicit load finds nothing by name either.
        assertNull(new LevelManager().findLevelByName("x"));
    }
}
