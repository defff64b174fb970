/*
 * Robolectric tests of SongDownloadManager, which keeps a queue of unfinished downloads and a
 * table of finished songs, and of SongDownloadDialog. Both setUp and tearDown reset the manager
 * and SongInfoDb, so each test starts empty. The tests call refreshTaskList after getInstance
 * before using the manager, and they simulate a restart by resetting and fetching a new instance,
 * which must read back what the earlier one stored. The progress test calls switchTask,
 * onSongUpdated and onSongStateChanged in that order.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.context.HeroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.util2.AppUtils;
import app.util2.CacheKeys;

import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;

@RunWith(RobolectricTestRunner.class)
public class SongDownloadManagerTest {

    @Before
    public void setUp() {
        HeroApplication.getInstance().servicesEnabled = true;
        SongDownloadManager.resetInstance();
        SongInfoDb.clearInstance();
    }

    @After
    public void tearDown() {
        SongDownloadManager.resetInstance();
        SongInfoDb.clearInstance();
    }

    /**
     * Fields as the tests read them: title is the song id, and album and extra are the values
     * checked after a restart; rating and fileSize are both 1.
     */
    private static TrackDetail track(String songId) {
        TrackDetail t = new TrackDetail();
        t.title = songId;
        t.album = "Song " + songId;
        t.rating = 1;
        t.fileSize = 1;
        t.extra = "u1";
        return t;
    }

    /**
     * A queued song is kept once; at 100 % in state 3 it moves from the queue to the finished
     * table, which a new manager reads back; removing it clears it everywhere.
     */
    @Test
    public void queuedSongMovesToFinishedAndIsRemoved() throws Exception {
        SongDownloadManager manager = SongDownloadManager.getInstance();
        manager.refreshTaskList();
        manager.insertUndownTask(track("11"), false);
        // The duplicate insert of 11 leaves one entry, in state 1 right after queuing.
        manager.insertUndownTask(track("11"), false);
        assertEquals(1, manager.getAllSongs().size());
        assertEquals(1, manager.getStateById("11"));
        assertFalse(manager.isSongDowned("11"));

        // Calls take the song id, a status, a percent and a state. Traced: (1, 50, 2) sets state
        // 2; (2, 100, 3) leaves the state at 2; (1, 100, 3) finishes the song, after which
        // getStateById gives 0 and isSongDowned is true.
        manager.updateGuageAndState("11", 1, 50, 2);
        assertEquals(2, manager.getStateById("11"));
        manager.updateGuageAndState("11", 2, 100, 3);
        assertEquals(2, manager.getStateById("11"));
        manager.updateGuageAndState("11", 1, 100, 3);
        assertEquals(0, manager.getStateById("11"));
        assertTrue(manager.isSongDowned("11"));

        // A restart is simulated by resetting, fetching a new instance and calling refreshTaskList
        // to read back from storage.
        SongDownloadManager.resetInstance();
        SongDownloadManager reopened = SongDownloadManager.getInstance();
        reopened.refreshTaskList();
        TrackDetail done = reopened.getDownedTask("11");
        assertEquals("Song 11", done.album);
        assertEquals("u1", done.extra);
        // After the restart isDownloading is true for the finished song as well; removeTask clears
        // both checks.
        assertTrue(reopened.isDownloading("11"));

        reopened.removeTask("11");
        assertFalse(reopened.isSongDowned("11"));
        assertFalse(reopened.isDownloading("11"));
    }

    /** A song still in the queue is read back with its state and percent after a restart. */
    @Test
    public void queuedSongSurvivesARestart() throws Exception {
        SongDownloadManager manager = SongDownloadManager.getInstance();
        manager.refreshTaskList();
        manager.insertUndownTask(track("12"), false);
        manager.updateGuageAndState("12", 1, 40, 2);

        SongDownloadManager.resetInstance();
        SongDownloadManager reopened = SongDownloadManager.getInstance();
        reopened.refreshTaskList();
        assertEquals(2, reopened.getStateById("12"));
        // The percent survives the restart along with state 2; getDownedTask returns null for the
        // unknown id 13.
        assertEquals(40, reopened.getUndownGuage("12"));
        assertNull(reopened.getDownedTask("13"));
    }

    /** A song of 30 MB shows 80 % once 24 MB of it are fetched. */
    @Test
    public void progressOfALargeSongIsItsShareOfTheWholeTask() throws Exception {
        SongDownloadManager manager = SongDownloadManager.getInstance();
        manager.refreshTaskList();
        manager.insertUndownTask(track("15"), false);
        SongItem2 task = new SongItem2();
        task.setSongId("15");
        task.setStatus(1);
        task.setState(4);
        // The application's files directory is given non-zero StatFs figures before switchTask
        // runs.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 10000, 10000);
        manager.switchTask(task, false);
        // The whole task is 30,000,000 bytes; once 24,000,000 are fetched, 24 of 30 gives 80
        // percent.
        manager.onSongUpdated("15", 30_000_000);

        manager.onSongStateChanged("15", 24_000_000);
        assertEquals(80, manager.getUndownGuage("15"));
    }

    /** The download dialog opens the player at once for a song whose lyric file is already stored. */
    @Test
    public void downloadDialogOpensThePlayerForAStoredSong() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path comes from resolveLrcPath("dl7") run through fixMp3Path; creating this file
        // makes the song count as stored.
        File lyric = new File(AppUtils.fixMp3Path(CacheKeys.FileStorage.pathResolver.resolveLrcPath("dl7")));
        lyric.getParentFile().mkdirs();
        // createNewFile returns false when the file is already there, and the exists check covers
        // that case.
        assertTrue(lyric.createNewFile() || lyric.exists());
        TrackDetail song = track("dl7");
        song.state = 4;
        SongDownloadDialog dialog = new SongDownloadDialog(activity);
        dialog.show();
        dialog.startDownload(song);

        // The dialog has closed, and the next started activity is PlayActivity.
        assertFalse(dialog.isShowing());
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        lyric.delete();
    }
}
