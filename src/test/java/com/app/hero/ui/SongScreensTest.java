/*
 * Drives the app's song screens under Robolectric (download lists, lead songs, local songs,
 * singing and playback, my records and their share panel, cloud backups, purchases, search, song
 * lists, rankings, week tasks and the sing tab) and checks what each one shows and sends. Most
 * tests start a MockWebServer through ServerStandIn, register answers per path with answerByPath,
 * and collect every request in a CopyOnWriteArrayList, so the assertions can read the exact query
 * or form body the screen sent. Screens are opened either directly through their intent or through
 * their own launcher from a plain host activity, whose next started intent is then built into the
 * real screen. Because replies arrive on other threads, each step waits with
 * ScreenTestSupport.until before asserting. The answers must be registered before the screen
 * opens, since many screens send their first request during setup.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cache.PurchaseStore;
import app.download2.AccountDbManager;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.OrderRecord;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.player.LyricAdapter;

import app.download2.RecordStore;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackRecord;
import app.karaoke.player.LyricSentence;
import app.util2.CacheKeys;
import app.util2.AppUtils;

/**
 * The tests share process-wide state: the record store, the account store, the download managers,
 * the data cache and the static shareType and shareTarget of ShareWeiboActivity. So each test that
 * sets one of them puts it back in its finally block (shareType 1, shareTarget 6, no current user,
 * records and cache files deleted). A test that skips this would leave its account, works or share
 * kind in place for whichever test runs next.
 */
@RunWith(RobolectricTestRunner.class)
public class SongScreensTest {

    /**
     * Builds an explicit intent for the screen class in the application context. Tests that open a
     * screen directly, rather than through its own launcher, start from this and add the extras
     * the real opener would add.
     */
    private static Intent intentFor(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * setup() drives create, start, post-create, resume and visible before handing the activity
     * back. Only the activity is returned and its controller is dropped, so screens opened this
     * way are never paused or destroyed by the test; tests that need that teardown build and keep
     * their own controller.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads a view's current text as a String. The cast assumes the id belongs to a TextView or a
     * subclass such as EditText; any other view type throws ClassCastException, and an id not in
     * the layout throws NullPointerException.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the record store's share run has ended: its toast is up, the store reports no run
     * (the controller's listener has been told), and its worker thread has returned from the run.
     */
    private static void untilShareRunEnded() throws InterruptedException {
        // Step one: the share run has shown its toast and the store no longer reports a run in
        // progress. Both must hold, because the toast can appear while the store still counts the
        // run as going.
        ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && !RecordStore.getInstance().isPlaying());
        // A latch of one lets this thread block until a single task has run on the store's handler
        // thread.
        java.util.concurrent.CountDownLatch returned = new java.util.concurrent.CountDownLatch(1);
        ((android.os.Handler) ReflectionHelpers.getField(RecordStore.getInstance(), "mHandler")).post(returned::countDown);
        // The posted countDown runs only after every message queued before it on that handler, so
        // once it fires the run's own task has returned. The 15 second bound turns a stuck handler
        // into a failed assertion instead of a hung test.
        assertTrue(returned.await(15, TimeUnit.SECONDS));
        // Runs whatever the finished run posted back to the main thread, such as listener calls or
        // view updates, before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A work kept as an earlier upload left it: the server's id and play key stored for it. */
    /**
     * Puts a song's accompaniment and line lyric where the download manager keeps them, with an
     * accompaniment that plays for four seconds, and hands back the accompaniment.
     */
    private static File downloadedSong(String songId, String lyric) throws IOException {
        // The resolver gives the same cache and lyric paths the download manager uses, so the
        // player screen finds these files as if the song had been downloaded.
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        File accompaniment = new File(resolver.resolveCachePath(songId));
        accompaniment.getParentFile().mkdirs();
        // Three bytes are enough. Robolectric's media player does not decode the file; it plays
        // whatever media info is registered for the data source.
        Files.write(accompaniment.toPath(), new byte[]{1, 2, 3});
        File lrc = new File(resolver.resolveLrcPath(songId));
        lrc.getParentFile().mkdirs();
        // The lyric is written as UTF-8, so Chinese lines such as those in the singing test
        // round-trip through the file unchanged.
        Files.write(lrc.toPath(), lyric.getBytes(StandardCharsets.UTF_8));
        // Registers a duration of 4000 ms and a preparation delay of 0 for this path. Without a
        // registered entry, Robolectric's media player fails on the data source instead of playing
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(accompaniment.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        return accompaniment;
    }

    /**
     * Saves a work for song s1 under a unique file key. Its album name "Moon & Sun" carries an
     * ampersand so the form bodies show how it is encoded ("Moon+%26+Sun").
     */
    private static CacheRecInfo uploadedWork(String serverId) {
        CacheRecInfo work = new CacheRecInfo();
        work.setFileKey("w" + System.nanoTime());
        work.setSongId("s1");
        work.setAlbumId("Moon & Sun");
        RecordStore.getInstance().saveRecord(work);
        // With a null server id the work stays not uploaded, which is what the upload-check test
        // needs. Otherwise it gets a server id and the play key "k9", as an earlier upload would
        // leave them.
        if (serverId != null) {
            RecordStore.getInstance().updateSingIdInList(work.getFileKey(), serverId);
            RecordStore.getInstance().insertSingPlayUrl(serverId, "k9");
        }
        return work;
    }

    /** Opens my records, the share panel of the newest work, and taps the panel's item of the given title. */
    private static Activity pickInSharePanel(List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened, int title) {
        // Sets the all-files storage app-op to allowed for this app's uid and package before the
        // records screen opens, so the screen runs as it would after the user granted that access.
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // The controller is added to the caller's list before setup, so the caller's finally block
        // pauses, stops and destroys it.
        opened.add(Robolectric.buildActivity(MyRecordSongActivity.class, intentFor(MyRecordSongActivity.class)));
        Activity mine = opened.get(opened.size() - 1).setup().get();
        ListView list = mine.findViewById(R.id.songList);
        // The records list fills asynchronously, so the wait is for an adapter with at least one
        // row before row 0 is read.
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds row 0 fresh from the adapter rather than reading an on-screen child, then taps
        // its right-hand area, which opens the share panel dialog for that work.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rightLayout).performClick();
        android.widget.GridView panel = ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
        int item = 0;
        while (!AppUtils.getStringRes(title).equals(((TextView) panel.getAdapter().getView(item, null, panel).findViewById(R.id.titleView)).getText().toString())) item++;
        // Called just before the tap that starts the next screen, as this file does before each
        // tap or launch that opens another activity.
        ScreenTestSupport.allowNextStart();
        // The grid's item click is driven directly with no view and id 0; the panel reacts by
        // position.
        panel.performItemClick(null, item, 0);
        // The records screen is returned so the caller can read the intent it started from its
        // shadow.
        return mine;
    }

    @Test
    public void downloadedSongsWithNoneShowTheEmptyTip() {
        AlreadyDownloadActivity activity = start(AlreadyDownloadActivity.class, intentFor(AlreadyDownloadActivity.class));
        // The tip is filled after the screen loads its list, so the test waits for any text before
        // comparing it with the expected Chinese message.
        ScreenTestSupport.until(() -> textOf(activity, R.id.tv_tip).length() > 0);
        assertEquals("暂未点唱歌曲", textOf(activity, R.id.tv_tip));
    }

    @Test
    public void downloadListWithNoSongsShowsItsEmptyView() {
        DownloadSongActivity activity = start(DownloadSongActivity.class, intentFor(DownloadSongActivity.class));
        // The title comes from the same string resource the screen uses, so the check holds in
        // every locale the resources provide.
        assertEquals(AppUtils.getStringRes(R.string.my_download_str), textOf(activity, R.id.titleTV));
        // The empty view's text appears once the download list has been read, hence the wait.
        ScreenTestSupport.until(() -> textOf(activity, R.id.tvNoSong).length() > 0);
        assertEquals(AppUtils.getStringRes(R.string.download_no_data), textOf(activity, R.id.tvNoSong));
    }

    /** A downloaded chorus's menu carries the song lists' advert kept from the advert reply; a tap opens its page and logs the click (type 2). */
    @Test
    public void downloadListsChorusMenuShowsTheAdvertAndLogsItsClick() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // Logs in user 1011; the click log asserted at the end carries this id as userId.
        AccountDbManager.getInstance().saveAccountBasic("1011", "Tester", "0");
        // The chorus's title holds its id "c81", the same key used for its cache file and for
        // removeSong in the cleanup, and its lyric URL field holds the song name.
        app.model.MediaItem chorus = new app.model.MediaItem();
        chorus.setTitle("c81");
        chorus.setLyricUrl("Moon River");
        // the download store as the app's start opens it, holding one finished chorus
        app.download2.SongDownloadManager.resetInstance();
        app.download2.ChorusDownloader.reset();
        app.download2.SongDownloadManager.getInstance();
        app.download2.ChorusDownloader.getInstance().insertSong(chorus);
        // Puts a file at the chorus's cache path so the download list has a file behind the entry.
        File sung = new File(CacheKeys.FileStorage.pathResolver.resolveCachePath("c81"));
        sung.getParentFile().mkdirs();
        Files.write(sung.toPath(), new byte[]{1, 2, 3});
        // the song lists' advert as an earlier advert reply left it in the cache, with its downloaded picture
        String picture = "http://ads.example/c81.png";
        // The cached advert reply holds two entries: ad7 with the picture URL in its title field,
        // a target page and a sort index, and ad8 with only its id. The assertions show ad7 is the
        // one shown and clicked.
        app.util2.DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getSongListAdvertPath(), "{\"o\":0,\"l\":[{\"artist\":\"ad7\",\"title\":\""
                + picture + "\",\"url\":\"https://shop.example/item7\",\"sortIndex\":2},{\"artist\":\"ad8\"}]}");
        // Asks the data cache where it keeps the file for the picture URL and writes there, so the
        // advert's picture is already on disk.
        File image = new File(app.util2.DataCacheUtil.INSTANCE.getPathByUrl(picture));
        image.getParentFile().mkdirs();
        // The bytes come from the inline Base64 text as given.
        Files.write(image.toPath(), java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        MockWebServer server = ServerStandIn.start();
        // A CopyOnWriteArrayList, because the server thread adds requests while the test thread
        // reads them.
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/AddTaobaoClickLog", "{\"o\":0}");
        // Kept null until built, so the finally block only tears down a screen that was created.
        org.robolectric.android.controller.ActivityController<DownloadSongActivity> screen = null;
        try {
            // A plain activity acts as the opener; DownloadSongActivity.start builds the intent as
            // the app does, and the shadow hands it over.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            DownloadSongActivity.start(host, "Downloads", false);
            // getNextStartedActivity consumes the queued intent, so each started screen is read
            // exactly once.
            screen = Robolectric.buildActivity(DownloadSongActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            ListView list = screen.get().findViewById(R.id.songList);
            // The list wraps its adapter because it has header or footer views. The wait is for
            // the wrapped adapter's advert field, which is filled from the cached reply after the
            // list itself appears.
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && ReflectionHelpers.getField(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "advert") != null);
            // Row 0 is the chorus; tapping its right-hand area opens the item's menu dialog, which
            // now carries the advert.
            list.getAdapter().getView(0, null, list).findViewById(R.id.rightLayout).performClick();
            android.app.Dialog menu = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.advert_layout).getVisibility());
            // Tapping the picture both logs the click and opens the advert's page.
            menu.findViewById(R.id.advertImg).performClick();

            // The click log is sent from another thread, so the wait comes before reading its
            // body.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/AddTaobaoClickLog") != null);
            // The body holds, in this order, the logged-in id, ad7, type 2, then the platform type
            // and app version read from DeviceInfo the same way the app reads them.
            assertEquals("userId=1011&adId=ad7&type=2&platform=" + app.util2.DeviceInfo.getPlatformType() + "&version="
                    + app.util2.DeviceInfo.getAppVersionName(), ServerStandIn.sent(ServerStandIn.first(seen, "/AddTaobaoClickLog")));
            // The page opens as an ACTION_VIEW intent whose data is ad7's url field.
            Intent page = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://shop.example/item7", page.getDataString());
        } finally {
            // Cleanup reverses each piece of shared state the test set up: the cached advert and
            // picture, the chorus entry and its file, the server and the logged-in user.
            if (screen != null) screen.pause().stop().destroy();
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile(CacheKeys.AccountInfo.getSongListAdvertPath());
            image.delete();
            app.download2.ChorusDownloader.getInstance().removeSong("c81");
            app.download2.ChorusDownloader.reset();
            sung.delete();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            AccountDbManager.getInstance().removeUser("1011");
        }
    }

    @Test
    public void leadSongsFillBothSectionsFromTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Section a ("Best") holds Moon and Sun, and section b ("New") holds Rain and Snow;
            // the "o" code "0" marks success.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetLeadRecordListBySongId", "{\"o\":\"0\",\"a\":{\"name\":\"Best\",\"items\":[{\"city\":\"Moon\",\"label\":\"today\"},"
                    + "{\"city\":\"Sun\"}]},\"b\":{\"name\":\"New\",\"hasMore\":false,\"items\":[{\"city\":\"Rain\"},{\"city\":\"Snow\"}]}}");
            LeadSongListActivity activity = start(LeadSongListActivity.class,
                    intentFor(LeadSongListActivity.class).putExtra("INTENT_KEY_USERID", "u1"));
            assertEquals(AppUtils.getStringRes(R.string.change_lead_song), textOf(activity, R.id.titleTV));
            StickyListHeadersListView list = activity.findViewById(R.id.welcomeListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            RecordedRequest request = ServerStandIn.first(seen, "/servlet/v3/GetLeadRecordListBySongId");
            // The value passed under INTENT_KEY_USERID goes out as songId, together with page 1.
            assertEquals("songId=u1&page=1", ServerStandIn.sent(request));
            ListAdapter rows = list.getAdapter();
            // Six rows: each section contributes a title row and then its items, so Best(0),
            // Moon(1), Sun(2), New(3), Rain(4), Snow(5).
            assertEquals(6, rows.getCount());
            assertEquals("Best", ((TextView) rows.getView(0, null, list).findViewById(R.id.list_title_Tv)).getText().toString());
            View row = rows.getView(1, null, list);
            assertEquals("Moon", ((TextView) row.findViewById(R.id.recordNameTv)).getText().toString());
            // The label field of Moon's entry ("today") is shown as the row's share time; Sun has
            // none.
            assertEquals("today", ((TextView) row.findViewById(R.id.shareTimeTv)).getText().toString());
            assertEquals("Snow", ((TextView) rows.getView(5, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void leadSongsShowTheFailureTheServerAnswers() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Queued replies are answered in order to any path, so the lead list's first request
            // gets this failure code.
            server.enqueue(new MockResponse().setBody("{\"o\":\"1\"}"));
            LeadSongListActivity activity = start(LeadSongListActivity.class,
                    intentFor(LeadSongListActivity.class).putExtra("INTENT_KEY_USERID", "u1"));
            ScreenTestSupport.until(() -> textOf(activity, R.id.errorMsgView).length() > 0);
            // Any non-zero code shows the generic failure text rather than a message from the
            // reply.
            assertEquals(AppUtils.getStringRes(R.string.get_data_fail), textOf(activity, R.id.errorMsgView));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void leadSongsLoadAgainWhenTheErrorIsTapped() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two replies in order: the first request fails, and the retry after the tap gets a
            // one-item list in each section.
            server.enqueue(new MockResponse().setBody("{\"o\":\"1\"}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":{\"name\":\"Best\",\"items\":[{\"city\":\"Moon\"}]},"
                    + "\"b\":{\"name\":\"New\",\"hasMore\":false,\"items\":[{\"city\":\"Rain\"}]}}"));
            LeadSongListActivity activity = start(LeadSongListActivity.class,
                    intentFor(LeadSongListActivity.class).putExtra("INTENT_KEY_USERID", "u1"));
            View error = activity.findViewById(R.id.errorMsgView);
            ScreenTestSupport.until(() -> textOf(activity, R.id.errorMsgView).length() > 0);
            // A raw down and then up at (0,0) is delivered through dispatchTouchEvent, so the
            // error view's own touch and click handling sees a full tap.
            error.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            error.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            StickyListHeadersListView list = activity.findViewById(R.id.welcomeListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // Position 1 is the first item under the Best title row, the only song of that
            // section.
            assertEquals("Moon", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** An ID3v2 tag of the given version holding a title and an artist frame in the given text encoding, before a few audio bytes. */
    private static byte[] tagged(int version, int encoding, String title, String artist) throws Exception {
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        for (String[] frame : new String[][] {{"TIT2", title}, {"TPE1", artist}}) {
            // Encoding 1 is ID3's UTF-16 with a byte-order mark, which Java's "UTF-16" charset
            // writes (big-endian); encoding 3 is UTF-8. For example, "海边" becomes a 2-byte mark
            // plus 4 bytes, 6 in all.
            byte[] text = frame[1].getBytes(encoding == 1 ? "UTF-16" : "UTF-8");
            // The four-letter frame id: TIT2 for the title, TPE1 for the lead artist.
            frames.write(frame[0].getBytes(StandardCharsets.US_ASCII));
            // Seven bytes follow the id: a 4-byte size that counts the encoding byte plus the
            // text, two zero flag bytes, and the encoding byte. For "海边" the size byte is 6 + 1 =
            // 7 and the whole frame is 4 + 7 + 6 = 17 bytes.
            frames.write(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, (byte) encoding}); // sizes under 128 read alike in both versions
            frames.write(text);
        }
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        // The 10-byte tag header: "ID3", the major version, revision 0, no flags, then a size
        // whose last byte is the frames' length. For the first file that is 17 + 17 = 34, and for
        // the second (8-byte "Blue Sky", 3-byte "Ann") it is 19 + 14 = 33.
        file.write(new byte[] {'I', 'D', '3', (byte) version, 0, 0, 0, 0, 0, (byte) frames.size()});
        frames.writeTo(file);
        // The bytes after the tag begin with an MPEG audio frame sync, so the data reads as audio
        // after the tag.
        file.write(new byte[] {(byte) 0xff, (byte) 0xfb, 0, 0});
        return file.toByteArray();
    }

    /** Opened as the host's edit screen opens it, the local songs screen lists the folder's tagged files by their tag titles and artists. */
    @Test
    public void localSongsAreListedByTheirTagTitlesAndArtists() throws Exception {
        // The local songs folder as the resolver gives it with a null argument; the screen scans
        // this folder.
        File dir = new File(CacheKeys.FileStorage.pathResolver.resolveLocalDir(null));
        dir.mkdirs();
        File first = new File(dir, "one.mp3");
        File second = new File(dir, "two.mp3");
        // One version-2.3 tag with UTF-16 text and one version-2.4 tag with UTF-8 text, so both
        // encodings and both versions are read.
        Files.write(first.toPath(), tagged(3, 1, "海边", "李雷"));
        Files.write(second.toPath(), tagged(4, 3, "Blue Sky", "Ann"));
        try {
            // Extras as the host's edit screen passes them: no search key, the add-local-music
            // title, the live room flag and no further query.
            LocalsongActivity activity = start(LocalsongActivity.class, intentFor(LocalsongActivity.class)
                    .putExtra("search_key", (String) null).putExtra("title", "添加本地音乐")
                    .putExtra("IS_LIVE_ROOM", true).putExtra("is_morequery", false));
            ListView list = activity.getListView();
            // The list gains header or footer views once it is filled, so the wait is on the
            // wrapped adapter type before rows are read.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof android.widget.HeaderViewListAdapter);
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                // Each row is read as its title and then the text of timeView, which here holds
                // the artist from the tag.
                shown.add(((TextView) row.findViewById(R.id.titleView)).getText() + " / " + ((TextView) row.findViewById(R.id.timeView)).getText());
            }
            // The order of files in a folder listing is not fixed, so the rows are sorted first;
            // "Blue Sky / Ann" sorts before "海边 / 李雷" because Latin letters have lower code points
            // than CJK ones.
            java.util.Collections.sort(shown);
            assertEquals("[Blue Sky / Ann, 海边 / 李雷]", shown.toString());
        } finally {
            first.delete();
            second.delete();
        }
    }

    @Test
    public void mySongsSwitchToTheDownloadTab() {
        MyKuroSongActivity activity = start(MyKuroSongActivity.class, intentFor(MyKuroSongActivity.class));
        ScreenTestSupport.allowNextStart();
        // Tapping the download icon switches the tab: the download list shows, the accompaniment
        // list hides, and the title changes.
        activity.findViewById(R.id.iv_download).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_accom).getVisibility());
        assertEquals(AppUtils.getStringRes(R.string.my_download_str), textOf(activity, R.id.titleTV));
    }

    @Test
    public void singingADownloadedSongKeepsTheTakeAsAWork() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // The player screen records the voice, so the record-audio permission is granted before it
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        // A fresh id per run keeps files and works left by earlier runs from matching this song.
        String songId = "play" + System.nanoTime();
        // Two lines, at 0.5 s and 2 s, so both fall inside the registered 4 s of accompaniment.
        File accompaniment = downloadedSong(songId, "[00:00.50]月亮代表我的心\n[00:02.00]你问我爱你有多深\n");
        List<MediaPlayer> players = new ArrayList<>();
        // Collects players in the order they are made; players.get(0) is then the accompaniment
        // the screen opens first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A microphone that hands over a 30 ms chunk of a tone every 30 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (i % 40 * 400);
                return size;
            }
        });
        SongItem2 item = new SongItem2();
        item.setSongId(songId);
        item.setTitle("月亮代表我的心");
        item.setState(2);
        // GetSongSecret and CheckSongLottery are answered, the lottery reply in encrypted form;
        // the "b" of 0 in it is the value the singing screen test uses when no reward text is
        // expected.
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(), "/GetSongSecret", "{\"o\":0,\"a\":\"c7\"}",
                "/servlet/v5/CheckSongLottery", ServerStandIn.encrypted("{\"o\":0,\"b\":0}"));
        // The number of works before singing; the new take must raise it by exactly one.
        int works = RecordStore.getInstance().loadRecords().size();
        try {
            // Opened as the download screen's "start singing" opens it: the song, no work, solo mode.
            PlayActivity activity = start(PlayActivity.class, intentFor(PlayActivity.class)
                    .putExtra(PlayActivity.EXTRA_SONG, item.toRecord()).putExtra(PlayActivity.EXTRA_MODE, 3));
            // The first player plays the file the download manager keeps for this song, and it is
            // already playing after setup.
            assertEquals(DataSource.toDataSource(accompaniment.getPath()), shadowOf(players.get(0)).getDataSource());
            assertTrue(players.get(0).isPlaying());
            ListView lyric = activity.findViewById(R.id.static_lyric_lv);
            ScreenTestSupport.until(() -> lyric.getAdapter() != null);
            // The lyric's lines start at the list's third item, so items 2 and 3 hold the two sung
            // lines in file order.
            assertEquals("月亮代表我的心", ((LyricSentence) lyric.getAdapter().getItem(2)).text);
            assertEquals("你问我爱你有多深", ((LyricSentence) lyric.getAdapter().getItem(3)).text);
            // A second and a half in, the first line is sung while the voice is recorded.
            File take = new File(resolver.resolveBasePath(ReflectionHelpers.getField(activity, "recordName")));
            // Fifteen rounds move the main looper's clock 100 ms each, 1.5 s of song in all, while
            // each real 40 ms sleep lets the recorder thread hand over about one 30 ms chunk.
            for (int i = 0; i < 15; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(40);
            }
            // The accompaniment ends: the take is kept as the newest work and the score dialog's exit closes the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.result_exit).performClick();
            assertTrue(activity.isFinishing());
            // recordChanged is the static flag the screen sets when it keeps a take; it is reset
            // in the finally block so the next test starts with it false.
            assertTrue(PlayActivity.recordChanged);
            assertTrue(take.length() > 0);
            // The newest work comes first in the store's list, and its file key is the take's file
            // name.
            CacheRecInfo work = RecordStore.getInstance().loadRecords().get(0);
            assertEquals(works + 1, RecordStore.getInstance().loadRecords().size());
            assertEquals(songId, work.getSongId());
            assertEquals(take.getName(), work.getFileKey());
            // The works list shows it.
            ScreenTestSupport.allowNextStart();
            MyKuroSongActivity mine = start(MyKuroSongActivity.class, intentFor(MyKuroSongActivity.class));
            mine.findViewById(R.id.iv_works).performClick();
            ListView list = mine.findViewById(R.id.lv_works);
            // The works list is read until it holds more rows than there were works before
            // singing, then its first row is the new take.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > works);
            // The work's album id holds the song's title.
            assertEquals("月亮代表我的心", ((CacheRecInfo) list.getAdapter().getItem(0)).getAlbumId());
        } finally {
            ShadowAudioRecord.clearSource();
            ShadowMediaPlayer.setCreateListener(null);
            PlayActivity.recordChanged = false;
            ServerStandIn.endPlayLogUpload();
            ServerStandIn.stop(server);
            // Clearing the award manager's static instance makes the next test build a new one.
            ReflectionHelpers.setStaticField(app.karaoke.award.AwardManager.class, "instance", null);
        }
    }

    @Test
    public void playingAWorkBackInListModeListsItsSungLines() throws Exception {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        String songId = "list" + System.nanoTime();
        File lrc = new File(resolver.resolveLrcPath(songId));
        lrc.getParentFile().mkdirs();
        // Three lines at 1, 3 and 5 seconds; only those sung before the work's end may be listed.
        Files.write(lrc.toPath(), "[00:01.00]hello\n[00:03.00]world\n[00:05.00]again\n".getBytes(StandardCharsets.UTF_8));
        CacheRecInfo work = new CacheRecInfo();
        work.setSongId(songId);
        // The file key is songId plus "_1", and a size, duration and channel count of 1, 1 and 4.
        work.setFileKey(songId + "_1");
        work.setFileSize(1);
        work.setDuration(1);
        work.channels = 4;
        // Opened as my records' list-mode play opens it: the song, the work and mode 5.
        TrackRecord song = new TrackRecord();
        song.setTitle(songId);
        // As the records screen fills it: the work's file size goes into the song's state and its
        // duration into the rating.
        song.setState(work.getFileSize());
        song.setRating(work.getDuration());
        // Mode 5 is list mode, which lists the sung lines in the RecyclerView instead of scrolling
        // a lyric.
        PlayActivity activity = start(PlayActivity.class, intentFor(PlayActivity.class).putExtra(PlayActivity.EXTRA_SONG, song)
                .putExtra(PlayActivity.EXTRA_WORK, work).putExtra(PlayActivity.EXTRA_MODE, 5));
        RecyclerView list = activity.findViewById(R.id.lrcMulListView);
        assertNotNull(list.getAdapter());
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound on a fresh holder of view type 0, so every position is read
            // without layout or scrolling.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            LyricSentence line = ((LyricAdapter.LyricViewHolder) row).getLyricLine();
            // Rows whose line text is empty are skipped, so only lyric lines are compared.
            if (!line.text.isEmpty()) lines.add(line.text);
        }
        // Four seconds were sung: the lines up to the one sung at the end are listed.
        assertEquals("[hello, world]", lines.toString());
    }

    /** "Sing again" in list mode lists the lyric anew in the same list: its rows keep one spacing. */
    @Test
    public void singingAgainInListModeKeepsOneSpacingOnTheLyricRows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String songId = "again" + System.nanoTime();
        // The song has two lines and a registered 4 s accompaniment, so list mode can start
        // playing it.
        downloadedSong(songId, "[00:01.00]hello\n[00:03.00]world\n");
        SongItem2 item = new SongItem2();
        item.setSongId(songId);
        item.setState(1);
        // The controller is kept so the finally block can pause, stop and destroy the screen.
        org.robolectric.android.controller.ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class,
                intentFor(PlayActivity.class).putExtra(PlayActivity.EXTRA_SONG, item.toRecord()).putExtra(PlayActivity.EXTRA_MODE, 5)).setup();
        try {
            RecyclerView list = screen.get().findViewById(R.id.lrcMulListView);
            // One item decoration gives the lyric rows their spacing; the check after relisting
            // looks for the same count.
            assertEquals(1, list.getItemDecorationCount());
            // the score dialog's "sing again"
            screen.get().onMute();
            // Runs what the relisting posted to the main thread before the count is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            // A second decoration added on relisting would add its spacing on top of the first, so
            // the count must stay 1.
            assertEquals(1, list.getItemDecorationCount());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void myRecordsListTheKeptWorks() {
        HeroApplication.getInstance().servicesEnabled = true;
        CacheRecInfo work = new CacheRecInfo();
        // A unique key, so this test's work cannot clash with works kept by other tests.
        work.setFileKey("rec" + System.nanoTime());
        work.setSongId("s1");
        work.setAlbumId("甜蜜蜜");
        RecordStore.getInstance().saveRecord(work);
        MyRecordSongActivity activity = start(MyRecordSongActivity.class, intentFor(MyRecordSongActivity.class));
        ListView list = activity.findViewById(R.id.songList);
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row's title shows the work's album id.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("甜蜜蜜", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        assertEquals(AppUtils.getStringRes(R.string.my_record_str), textOf(activity, R.id.titleTV));
        // the edit bar waits for the edit switch
        assertFalse(activity.findViewById(R.id.selAllBtn).isShown());
        // The top-right area is the edit switch; once tapped, the select-all button becomes shown.
        activity.findViewById(R.id.topRightLayout).performClick();
        assertTrue(activity.findViewById(R.id.selAllBtn).isShown());
        RecordStore.getInstance().deleteRecord(work.getFileKey());
    }

    /** A chorus record bound into the row a local edit left shows the chorus marker. */
    @Test
    public void aChorusRecordInTheRowOfALocalEditShowsTheChorusMarker() {
        HeroApplication.getInstance().servicesEnabled = true;
        // The edit record ids are kept under a preference whose key is a string resource; "e1"
        // marks the first record as a local edit.
        String editIds = AppUtils.getStringRes(R.string.SP_KEY_EDIT_RECORD_ID);
        app.util2.PrefsHelper.putStringPref(editIds, "e1");
        try {
            CacheRecInfo edit = new CacheRecInfo();
            edit.setSongId("e1");
            CacheRecInfo chorus = new CacheRecInfo();
            chorus.setSongId("c1");
            // The chorus record is set to state 2; its marker is what the test checks.
            chorus.setState(2);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ListView list = new ListView(host);
            // The adapter is built directly over the two records, outside any screen, with a plain
            // host activity for context.
            app.ui.adapter2.RecordListAdapter adapter = new app.ui.adapter2.RecordListAdapter(host, new ArrayList<>(List.of(edit, chorus)), list, null);
            // The row is built for the edit, then handed back as convertView for the chorus, as a
            // list does when it recycles a row. The marker must then show the chorus drawable.
            View row = adapter.getView(0, null, list);
            adapter.getView(1, row, list);
            android.widget.ImageView marker = row.findViewById(R.id.chorusTypeView);
            // getCreatedFromResId tells which drawable resource the image was set from.
            assertEquals(R.drawable.song_chorus, shadowOf(marker.getDrawable()).getCreatedFromResId());
        } finally {
            app.util2.PrefsHelper.removePref(editIds);
        }
    }

    /** Deleting one of two works of a song leaves the other work its cover. */
    @Test
    public void deletingAWorkKeepsTheCoverOfAnotherWorkOfTheSameSong() {
        HeroApplication.getInstance().servicesEnabled = true;
        CacheRecInfo first = new CacheRecInfo();
        first.setFileKey("rec" + System.nanoTime());
        first.setSongId("s77");
        // Both works carry the same value set through setFormat, so the two records share one
        // cover file.
        first.setFormat("cover77.jpg");
        CacheRecInfo second = new CacheRecInfo();
        second.setFileKey("rec" + System.nanoTime());
        second.setSongId("s77");
        second.setFormat("cover77.jpg");
        RecordStore.getInstance().saveRecord(first);
        RecordStore.getInstance().saveRecord(second);
        try {
            RecordStore.getInstance().deleteRecord(first.getFileKey());
            // The list is reloaded after the delete, so the remaining work is read as the store
            // now holds it.
            RecordStore.getInstance().loadRecords();
            // The shared value, read back through getLyricsKey, must survive the other work's
            // deletion.
            assertEquals("cover77.jpg", RecordStore.getInstance().findRecord(second.getFileKey()).getLyricsKey());
        } finally {
            RecordStore.getInstance().deleteRecord(second.getFileKey());
        }
    }

    @Test
    public void anUploadedRecordIsSharedToTheTalentAreaWithoutAnotherUpload() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        CacheRecInfo work = new CacheRecInfo();
        work.setFileKey("up" + System.nanoTime());
        work.setSongId("s1");
        work.setAlbumId("Moon");
        RecordStore.getInstance().saveRecord(work);
        // As an earlier upload left it: the server's id and key kept for the record.
        RecordStore.getInstance().updateSingIdInList(work.getFileKey(), "r9");
        RecordStore.getInstance().insertSingPlayUrl("r9", "k9");
        List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();
        opened.add(Robolectric.buildActivity(MyRecordSongActivity.class, intentFor(MyRecordSongActivity.class)));
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The talent-area share is answered with a bare "0".
            ServerStandIn.answerByPath(server, seen, "/api/v4/AddShare5", "0");
            Activity mine = opened.get(0).setup().get();
            ListView list = mine.findViewById(R.id.songList);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.getAdapter().getView(0, null, list).findViewById(R.id.rightLayout).performClick();
            android.widget.GridView panel = ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
            ScreenTestSupport.allowNextStart();
            // Item 0 is the first item of the share panel, which this test uses as the talent-area
            // entry.
            panel.performItemClick(null, 0, 0);
            // The panel starts the share screen, whose intent is taken from the records screen's
            // shadow.
            opened.add(Robolectric.buildActivity(ShareWeiboActivity.class, shadowOf(mine).getNextStartedActivity()));
            Activity share = opened.get(1).setup().get();
            ((EditText) share.findViewById(R.id.content)).setText("Listen!");
            share.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // A null first request means no upload was sent, because the record already has its
            // server id.
            assertEquals(null, ServerStandIn.first(seen, "/api/v4/UploadV12"));
            // the talent-area request carries the record's server id, then the share text with the kept key
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddShare5"));
            // The body holds the server id, and the share text is followed directly by the kept
            // key: "Listen!" then "k9".
            assertTrue(body.contains("r9") && body.contains("Listen!k9"));
            TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
            assertEquals(AppUtils.getStringRes(R.string.talent_area) + AppUtils.getStringRes(R.string.share_succ), toast.getText().toString());
        } finally {
            // Every screen opened is torn down, the share screen's static type and target go back
            // to 1 and 6, and the work and user are removed.
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            ShareWeiboActivity.shareType = 1;
            ShareWeiboActivity.shareTarget = 6;
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void aShareToLineIsCheckedWithTheServerAndItsRefusalShown() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Code 1 refuses the share, and "m" carries the refusal text the dialog must show.
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/AllowOtherShare", "{\"o\":1,\"m\":\"Sharing is closed\"}");
        CacheRecInfo work = new CacheRecInfo();
        work.setFileKey("line" + System.nanoTime());
        work.setSongId("s1");
        RecordStore.getInstance().saveRecord(work);
        org.robolectric.android.controller.ActivityController<MyRecordSongActivity> screen = Robolectric.buildActivity(MyRecordSongActivity.class, intentFor(MyRecordSongActivity.class));
        try {
            ListView list = screen.setup().get().findViewById(R.id.songList);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.getAdapter().getView(0, null, list).findViewById(R.id.rightLayout).performClick();
            android.widget.GridView panel = ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
            int line = 0;
            while (!AppUtils.getStringRes(R.string.line).equals(((TextView) panel.getAdapter().getView(line, null, panel).findViewById(R.id.titleView)).getText().toString())) line++;
            panel.performItemClick(null, line, 0);
            // The refusal is shown in a dialog with an exit_back_tips view, which appears once the
            // check's reply is in.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);
            // a LINE share of a song is reported as type 4 with the record's content type 2
            okhttp3.HttpUrl sent = ServerStandIn.first(seen, "/servlet/v3/AllowOtherShare").getRequestUrl();
            // Both values are query parameters of the check request, not form fields.
            assertEquals("4", sent.queryParameter("type"));
            assertEquals("2", sent.queryParameter("key"));
            assertEquals("Sharing is closed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void anUploadedRecordJoinsTheContestOfItsPart() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two answers, each a bare "0": joining the contest, then the talent-area share.
        ServerStandIn.answerByPath(server, seen, "/api/v3/AddCompetition", "0", "/api/v4/AddShare5", "0");
        CacheRecInfo work = uploadedWork("r9");
        // The share screen works on the record store's current record, so it is set to the stored
        // copy of the work first.
        RecordStore.getInstance().setCurrentRecord(RecordStore.getInstance().findRecord(work.getFileKey()));
        // as the share panel's contest entry opens it: type 2 to the talent area, the picked part
        ShareWeiboActivity.shareType = 2;
        ShareWeiboActivity.shareTarget = 6;
        // The extra kGameSingleId "g1" goes out as the contest part's id.
        org.robolectric.android.controller.ActivityController<ShareWeiboActivity> screen = Robolectric.buildActivity(ShareWeiboActivity.class,
                intentFor(ShareWeiboActivity.class).putExtra("kGameSingleId", "g1"));
        try {
            ShareWeiboActivity share = screen.setup().get();
            ((EditText) share.findViewById(R.id.content)).setText("My entry");
            share.findViewById(R.id.send_Btn).performClick();
            // Joining and then sharing run as one share run in the record store, so the test waits
            // for the whole run to end.
            untilShareRunEnded();
            // the contest is joined with the part's id and the record's server id, then the talent area share follows
            assertEquals("user_id=1001&id=g1&sing_id=r9&is_weibo_user=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/AddCompetition")));
            // The talent-area share that follows carries the share text followed directly by the
            // kept key k9.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddShare5")).contains("My entryk9"));
            assertEquals(AppUtils.getStringRes(R.string.talent_area) + AppUtils.getStringRes(R.string.share_succ),
                    ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            ShareWeiboActivity.shareType = 1;
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void anAlbumShareOpenedWithoutTextStartsEmpty() {
        // Type 104 is the album share; opened without shareContent, its text box starts empty.
        ShareWeiboActivity.shareType = 104;
        try {
            ShareWeiboActivity share = start(ShareWeiboActivity.class, intentFor(ShareWeiboActivity.class));
            assertEquals("", textOf(share, R.id.content));
            // With the content empty, the count view shows "200".
            assertEquals("200", textOf(share, R.id.leaveContent));
        } finally {
            ShareWeiboActivity.shareType = 1;
        }
    }

    @Test
    public void aWorkNotYetUploadedIsCheckedWithTheServerWhoseRefusalIsShownAndLogged() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Code "5" with a message refuses the upload, and AddUploaFailLog1 receives the failure
        // log.
        ServerStandIn.answerByPath(server, seen, "/api/v3/ValidateUploadSongs", "{\"o\":\"5\",\"m\":\"This song is closed\"}", "/api/v4/AddUploaFailLog1", "0");
        // A work with no server id, so sharing it must first check the upload with the server.
        CacheRecInfo work = uploadedWork(null);
        List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();
        try {
            Activity mine = pickInSharePanel(opened, R.string.talent_area);
            opened.add(Robolectric.buildActivity(ShareWeiboActivity.class, shadowOf(mine).getNextStartedActivity()));
            Activity share = opened.get(1).setup().get();
            ((EditText) share.findViewById(R.id.content)).setText("Listen!");
            share.findViewById(R.id.send_Btn).performClick();
            untilShareRunEnded();
            // the upload is asked for with the song, name and kind of the work, and refused with the server's reason
            assertEquals("songId=s1&albumId=Moon+%26+Sun&cover=&state=1&size=0&time=0&shareType=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/ValidateUploadSongs")));
            assertEquals("This song is closed", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v4/AddUploaFailLog1") != null);
            // The failure log starts with the song id and the album name as title, and carries the
            // server's reason, also form-encoded.
            String log = ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddUploaFailLog1"));
            assertTrue(log.startsWith("songId=s1&title=Moon+%26+Sun&") && log.contains("This+song+is+closed"));
            // Refused at the check, the work is never uploaded.
            assertEquals(null, ServerStandIn.first(seen, "/api/v4/UploadV12"));
        } finally {
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            ShareWeiboActivity.shareType = 1;
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void anUploadedWorkIsBackedUpToTheCloudFromItsSharePanel() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v3/UpdateBackup", "{\"o\":0}");
        // A fresh server id per run keeps earlier runs' cloud records from matching this one.
        String serverId = "b" + System.nanoTime();
        CacheRecInfo work = uploadedWork(serverId);
        List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();
        try {
            // Tapping the cloud item starts the backup as a record store share run, so
            // untilShareRunEnded waits for it.
            pickInSharePanel(opened, R.string.share_to_cloud);
            untilShareRunEnded();
            // State 1 asks for the backup of the record with this server id.
            assertEquals("recordId=" + serverId + "&state=1", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/UpdateBackup")));
            assertEquals(AppUtils.getStringRes(R.string.cloud_backup_succ),
                    ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            // the work is kept as backed up by this user, and its panel no longer offers the backup
            assertNotNull(app.download2.CloudRecordDao.getInstance().findCloudedRecordByLogin("1001", serverId));
            // The record's backup mark is read through getYear, and it is 1 after the backup.
            assertEquals(1, RecordStore.getInstance().findRecord(work.getFileKey()).getYear());
        } finally {
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            app.download2.CloudRecordDao.getInstance().removeCloudedRecord("1001", serverId);
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void anUploadedWorkSharedToQqIsFetchedFromTheServerKeptAndCounted() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        String serverId = "q" + System.nanoTime();
        // GetRecordFile answers with the work's online info. Its toneUrl of "77" is the id the
        // share count is later sent for, not the work's own server id.
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/AllowOtherShare", "{\"o\":0}", "/servlet/v5/GetRecordFile", "{\"o\":\"0\",\"a\":{\"songId\":\""
                + serverId + "\",\"version\":3,\"fileName\":\"Moon\",\"filePath\":\"Amy\",\"mp3Url\":\"http://play/m.mp3\",\"toneUrl\":\"77\"}}", "/api/v3/AddShareNum", "0");
        CacheRecInfo work = uploadedWork(serverId);
        List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();
        // the QQ client that the app's start makes once the user has agreed to its terms
        app.share.TencentShareHelper.init();
        try {
            pickInSharePanel(opened, R.string.qq_str);
            // The count is the chain's last request, so waiting for it means the check and the
            // fetch have both been sent.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/AddShareNum") != null);
            // the share is allowed, the work's online info is fetched by its server id and kept, and the share counted for the replied record
            assertEquals("recordId=" + serverId, ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v5/GetRecordFile")));
            // The fetched file name is kept under the work's server id in the share info store.
            assertEquals("Moon", app.download2.ShareInfoDao.getInstance().querySongShare(serverId).getFileName());
            // The counted id is the reply's toneUrl value, so for this reply the request is
            // recordId=77.
            assertEquals("recordId=77", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/AddShareNum")));
        } finally {
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            RecordStore.getInstance().deleteRecord(work.getFileKey());
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void cloudRecordsListTheRepliedBackupsAndDeleteOneAtTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two backups, with a1 as the record id, a2 a number and a3 the title; deleting is
        // answered with code 0.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetBackUpList", "{\"o\":\"0\",\"a\":[{\"a1\":\"c1\",\"a2\":\"91\",\"a3\":\"Moon\"},"
                + "{\"a1\":\"c2\",\"a2\":\"92\",\"a3\":\"Sun\"}]}", "/api/v3/UpdateBackup", "{\"o\":0}");
        // as the me page opens it
        org.robolectric.android.controller.ActivityController<CloudRecordActivity> screen = Robolectric.buildActivity(CloudRecordActivity.class, intentFor(CloudRecordActivity.class));
        try {
            ListView list = screen.setup().get().getListView();
            // The list's adapter counts three positions for the two backups, and row 0 is the
            // first backup, so the wait is for three.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            // The page size sent is AppUtils.textSizeSmall, the value the screen reads for it.
            assertEquals("page=1&size=" + AppUtils.textSizeSmall, ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetBackUpList")));
            assertEquals("Moon", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleView)).getText().toString());
            // Tapping row 0 opens its menu, and the loop below taps the menu entry whose text is
            // the delete string.
            list.performItemClick(null, 0, 0);
            android.view.ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && AppUtils.getStringRes(R.string.MSA_del).contentEquals(((TextView) menu.getChildAt(i)).getText())) menu.getChildAt(i).performClick();
            }
            // The confirm button sends the delete, and the row goes once the server answers yes.
            ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // Three positions become two, and the remaining first row is Sun.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);
            // The delete is an update of backup c1 to state 0.
            assertEquals("recordId=c1&state=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/UpdateBackup")));
            assertEquals("Sun", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleView)).getText().toString());
            assertEquals(AppUtils.getStringRes(R.string.del_succ),
                    ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            // Clears the listener that the screen set on the shared cloud download manager, so no
            // later test calls back into this destroyed screen.
            app.download2.CloudRecordDownloadManager.getInstance().setListener(null);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void purchaseRecordsWithNoneShowTheEmptyText() {
        PurchaseRecordActivity activity = start(PurchaseRecordActivity.class, intentFor(PurchaseRecordActivity.class));
        ScreenTestSupport.until(() -> textOf(activity, R.id.tvError).length() > 0);
        assertEquals(AppUtils.getStringRes(R.string.purchase_no_record), textOf(activity, R.id.tvError));
    }

    @Test
    public void purchaseCheckSendsTheOrderAndShowsTheServersRefusal() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        OrderRecord order = new OrderRecord();
        order.setOrderId("o1");
        order.setUserId("1001");
        order.setProductId("coins");
        order.setTitle("100 coins");
        // Saves one order for user 1001 so the purchase list has a row to check.
        new PurchaseStore().insertRecord(order);
        MockWebServer server = ServerStandIn.start();
        try {
            // The only queued reply: error code 2 and its message.
            server.enqueue(new MockResponse().setBody("{\"errcode\":2,\"msg\":\"Order not paid\"}"));
            PurchaseRecordActivity activity = start(PurchaseRecordActivity.class, intentFor(PurchaseRecordActivity.class));
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("100 coins", ((TextView) row.findViewById(R.id.title)).getText().toString());
            row.findViewById(R.id.checkBtn).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            // takeRequest returns the first request the server received, which must be the
            // GooglePay check.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/GooglePay", request.getPath());
            // The check's body is JSON carrying the order id.
            assertTrue(ServerStandIn.sent(request).contains("\"orderId\":\"o1\""));
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            assertEquals("Order not paid", message.getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void querySongSearchesTheWordItIsOpenedWith() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"0\",\"d\":[{\"d1\":\"s1\",\"d2\":\"Teresa\",\"d3\":\"Moon\"},"
                    + "{\"d1\":\"s2\",\"d2\":\"Faye\",\"d3\":\"Sun\"}]}"));
            QuerySongActivity activity = start(QuerySongActivity.class,
                    intentFor(QuerySongActivity.class).putExtra("word", "love"));
            // The search box shows the word passed under "word".
            assertEquals("love", textOf(activity, R.id.queryEditAuto));
            // With a word given, the area for searching without one stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.search_scrollView).getVisibility());
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v5/SearchSong", request.getRequestUrl().encodedPath());
            assertEquals("love", request.getRequestUrl().queryParameter("word"));
            ListView list = activity.getListView();
            // The list counts a header entry before the two songs, so it waits for at least three.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(3, list.getAdapter().getCount());
            // Item 0 is the header string for system songs; d3 is read as the song name and d2 as
            // the album, so item 2's album is Faye.
            assertEquals(AppUtils.getStringRes(R.string.song_from_system_pf), list.getAdapter().getItem(0));
            assertEquals("Moon", ((SongItem2) list.getAdapter().getItem(1)).getSongName());
            assertEquals("Faye", ((SongItem2) list.getAdapter().getItem(2)).getAlbum());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void recordNameIsEditedWithoutItsSuffix() {
        CacheRecInfo record = new CacheRecInfo();
        // The name "Moon(清唱)" carries a suffix in full-width style brackets that the edit box must
        // leave out.
        record.setAlbumId("Moon(清唱)");
        RecordEditActivity activity = start(RecordEditActivity.class,
                intentFor(RecordEditActivity.class).putExtra("editType", 1).putExtra("recordData", record));
        // Edit type 1 edits the record's name, and the box shows it without the suffix: "Moon".
        assertEquals("Moon", ((EditText) activity.findViewById(R.id.record_name_edit)).getText().toString());
    }

    @Test
    public void chatBackgroundAsksAGuestToLogIn() {
        // Signed out, the user is a guest, so choosing a background starts the login screen
        // instead.
        ScreenTestSupport.signOut();
        SetupChatBackgroundActivity activity = start(SetupChatBackgroundActivity.class,
                intentFor(SetupChatBackgroundActivity.class).putExtra("background_type", 0));
        ScreenTestSupport.allowNextStart();
        activity.findViewById(R.id.select_chat_background_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.app.hero.ui.account.LoginShowDialogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void chatBackgroundChoiceListsTheRepliedBackgroundsAfterTheBlankOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // "h" is a base URL and each entry has a name (a2) and a file (a3).
            server.enqueue(new MockResponse().setBody("{\"h\":\"http://bg.example/\",\"a\":[{\"a2\":\"Sea\",\"a3\":\"sea.jpg\"},"
                    + "{\"a2\":\"Sky\",\"a3\":\"sky.jpg\"}]}"));
            SetupChatBackgroundActivity setup = start(SetupChatBackgroundActivity.class, intentFor(SetupChatBackgroundActivity.class)
                    .putExtra("background_type", 1).putExtra("request_activity", 2));
            ScreenTestSupport.allowNextStart();
            setup.findViewById(R.id.select_chat_background_layout).performClick();
            Intent next = shadowOf(setup).getNextStartedActivity();
            com.app.hero.ui.live.ChooseBackgroundImageActivity choice = start(com.app.hero.ui.live.ChooseBackgroundImageActivity.class, next);
            android.widget.GridView grid = choice.findViewById(R.id.background_gridview);
            // A blank choice comes first, then the two replied backgrounds, three in all.
            ScreenTestSupport.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            assertEquals("/servlet/v3/GetChatBgList", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(3, grid.getAdapter().getCount());
            // The third item keeps the file name as replied ("sky.jpg"), not joined with the "h"
            // base.
            assertEquals("sky.jpg", ((app.gift2.LinkItem) grid.getAdapter().getItem(2)).url);
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1001");
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void shareOfASongToOwnFamilySendsItAndConfirms() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/AddFamilyForwarding", "{\"o\":0}");
        // Type 7 is the family share.
        ShareWeiboActivity.shareType = 7;
        // the family id, as the share sheet caches it from the me-info reply
        app.util2.AppUtils.cachedNullable = "7";
        app.order.SongFileInfo song = new app.order.SongFileInfo();
        song.setSongId("s9");
        try {
            // The song travels under "onlineRecId" as a SongFileInfo, and familyShareOrReply 1
            // picks sharing over replying.
            ShareWeiboActivity activity = start(ShareWeiboActivity.class, intentFor(ShareWeiboActivity.class)
                    .putExtra("onlineRecId", song).putExtra("familyShareOrReply", 1));
            ((EditText) activity.findViewById(R.id.content)).setText("Sing along");
            activity.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);
            // The family share's confirmation is shown in a dialog, not a toast.
            assertEquals("家族分享成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips)).getText().toString());
            // The body: the user, the song id s9 as shareId, the cached family id 7, and the text
            // with its space encoded as "+".
            assertEquals("userId=1001&shareId=s9&familyId=7&content=Sing+along",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddFamilyForwarding")));
        } finally {
            ShareWeiboActivity.shareType = 1;
            app.util2.AppUtils.cachedNullable = null;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void shareOfALiveRoomSendsItsTextToTheRoomAndConfirms() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/ShareRoomToBlog", "{\"o\":\"0\"}");
        // as the room's share panel opens it: type 103 to the talent area, the room's text and id
        ShareWeiboActivity.shareType = 103;
        ShareWeiboActivity.shareTarget = 6;
        org.robolectric.android.controller.ActivityController<ShareWeiboActivity> screen = Robolectric.buildActivity(ShareWeiboActivity.class,
                intentFor(ShareWeiboActivity.class).putExtra("liveShareContent", "Come sing").putExtra("share_id", "77"));
        try {
            ShareWeiboActivity activity = screen.setup().get();
            assertEquals(AppUtils.getStringRes(R.string.share_live_room), textOf(activity, R.id.titleTV));
            activity.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            // The room share sends its values as query parameters, so they are read from the URL.
            okhttp3.HttpUrl sent = ServerStandIn.first(seen, "/api/v4/ShareRoomToBlog").getRequestUrl();
            assertEquals("1001", sent.queryParameter("user_id"));
            assertEquals("77", sent.queryParameter("room_id"));
            assertEquals("Come sing", sent.queryParameter("content"));
            assertEquals(AppUtils.getStringRes(R.string.talent_area) + AppUtils.getStringRes(R.string.share_succ),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            ShareWeiboActivity.shareType = 1;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void shareOfATalentTextTagsIt() {
        ShareWeiboActivity.shareType = 106;
        try {
            ShareWeiboActivity activity = start(ShareWeiboActivity.class,
                    intentFor(ShareWeiboActivity.class).putExtra("shareContent", "hello"));
            // Type 106 puts the talent tag in front of the shareContent text.
            assertTrue(textOf(activity, R.id.content).startsWith("#K歌达人#hello"));
        } finally {
            ShareWeiboActivity.shareType = 1;
        }
    }

    @Test
    public void songListShowsTheSystemSongsOfTheWord() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}"));
            // As the song search's "more system songs" row opens it: type 14, the word, no title.
            SongListActivity activity = start(SongListActivity.class, intentFor(SongListActivity.class)
                    .putExtra("type", 14).putExtra("key_word", "love").putExtra("IS_LIVE_ROOM", false));
            // The first request the server received is the system-song search for page 1 of the
            // word.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v5/GetSystemSongByWord", request.getRequestUrl().encodedPath());
            assertEquals("love", request.getRequestUrl().queryParameter("word"));
            assertEquals("1", request.getRequestUrl().queryParameter("page"));
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            // The reply's a3 field is shown as each song's name.
            assertEquals("Moon", ((SongItem2) list.getAdapter().getItem(0)).getSongName());
            assertEquals("Sun", ((SongItem2) list.getAdapter().getItem(1)).getSongName());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songRankListsTheSingersOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two singers; the reply's "discount" value is shown in the row's play count view, so
        // Amy's row shows "12".
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongBang", "{\"o\":0,\"l\":["
                + "{\"city\":\"Amy\",\"label\":\"May 1\",\"phone\":\"u1\",\"total\":3,\"discount\":12},"
                + "{\"city\":\"Bob\",\"label\":\"May 2\",\"phone\":\"u2\",\"total\":1,\"discount\":5}]}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            // Opened through the screen's own launcher with song id s1, an empty song item and the
            // name Moon.
            SongRankActivity.launch(host, "s1", new app.emoji.bean.SongItem2(), "Moon");
            SongRankActivity activity = start(SongRankActivity.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
            ListView list = activity.findViewById(R.id.welcomeListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The request starts with the song, type 1 and start 1; the count value that follows
            // is not checked.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetSongBang")).startsWith("songId=s1&type=1&start=1&count="));
            // Reads rows from the wrapped adapter when the list has header or footer views,
            // otherwise from the list's own adapter.
            ListAdapter rows = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                    ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            View amy = rows.getView(0, null, list);
            assertEquals("Amy", ((TextView) amy.findViewById(R.id.recordNameTv)).getText().toString());
            assertEquals("12", ((TextView) amy.findViewById(R.id.playTv)).getText().toString());
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songListShowsTheNetSongsOfTheWord() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // "a" and "b" are two base URLs; c1 is read as the song name and c3 as the singer.
            ServerStandIn.answerByPath(server, seen, "/api/v5/GetNetSongByWord", "{\"o\":\"0\",\"a\":\"http://p/\",\"b\":\"http://o/\","
                    + "\"c\":[{\"c1\":\"Moon\",\"c3\":\"Teresa\"},{\"c1\":\"Sun\",\"c3\":\"Faye\"}]}");
            // As the search's "more net songs" row opens it: type 15, the word, no title.
            SongListActivity activity = start(SongListActivity.class, intentFor(SongListActivity.class)
                    .putExtra("type", 15).putExtra("key_word", "love").putExtra("IS_LIVE_ROOM", false));
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            assertEquals("love", ServerStandIn.first(seen, "/api/v5/GetNetSongByWord").getRequestUrl().queryParameter("word"));
            assertEquals("Moon", ((SongItem2) list.getAdapter().getItem(0)).getSongName());
            assertEquals("Sun", ((SongItem2) list.getAdapter().getItem(1)).getSongName());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songRankWithoutASongHidesTheSongActions() {
        SongRankActivity activity = start(SongRankActivity.class,
                intentFor(SongRankActivity.class).putExtra("song_name", "Moon"));
        // With only a song name and no song, the name becomes the title and the song actions are
        // hidden.
        assertEquals("Moon", textOf(activity, R.id.titleTV));
        assertEquals(View.GONE, activity.findViewById(R.id.functionLayout).getVisibility());
    }

    @Test
    public void downloadedSongsPageSwitchesToTheAccompanimentTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found straight after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DownloadedSongsFragment()).commitNow();
        // The download list shows first and the accompaniment list is hidden.
        assertEquals(View.VISIBLE, host.findViewById(R.id.lv_download).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.lv_accom).getVisibility());

        host.findViewById(R.id.iv_accompany).performClick();

        assertEquals(View.VISIBLE, host.findViewById(R.id.lv_accom).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.lv_download).getVisibility());
    }

    @Test
    public void myProductionAlbumTabListsTheRepliedAlbums() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Two albums, each with its id (a1), name (a2) and song count (a9); "h" is an image
            // base.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetUserAlbumList", "{\"o\":\"0\",\"h\":\"http://img/\",\"a\":[{\"a1\":\"al1\",\"a2\":\"Summer\",\"a9\":3},"
                    + "{\"a1\":\"al2\",\"a2\":\"Winter\",\"a9\":5}]}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MyProductionFragment()).commitNow();
            // The album tab icon switches to the album list, which then loads.
            host.findViewById(R.id.iv_album).performClick();
            ListView list = host.findViewById(R.id.lv_album_production);
            // The wait is for the wrapped adapter, since the list wraps it and the albums arrive
            // after the tap.
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals("1001", ServerStandIn.first(seen, "/servlet/v3/GetUserAlbumList").getRequestUrl().queryParameter("uId"));
            assertEquals(2, rows.getCount());
            View row = rows.getView(1, null, list);
            assertEquals("Winter", ((TextView) row.findViewById(R.id.album_item_title)).getText().toString());
            // Winter's a9 of 5 is shown as its count.
            assertEquals("5", ((TextView) row.findViewById(R.id.album_item_count)).getText().toString());
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void myProductionDeletesALongPressedAlbumAtTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetUserAlbumList", "{\"o\":\"0\",\"h\":\"http://img/\",\"a\":[{\"a1\":\"al1\",\"a2\":\"Summer\",\"a9\":3},"
                    + "{\"a1\":\"al2\",\"a2\":\"Winter\",\"a9\":5}]}", "/servlet/v3/DeteltUserAlbum", "{\"o\":\"0\"}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MyProductionFragment()).commitNow();
            host.findViewById(R.id.iv_album).performClick();
            ListView list = host.findViewById(R.id.lv_album_production);
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Calls the long-click listener directly on position 0, Summer with id al1, which asks
            // to confirm the delete.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            // Confirming sends the delete; the row goes only once the server answers yes.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            RecordedRequest delete = ServerStandIn.first(seen, "/servlet/v3/DeteltUserAlbum");
            // The album id and the user are sent as form fields.
            assertEquals("ids=al1&userId=1001", ServerStandIn.sent(delete));
            assertEquals(1, rows.getCount());
            assertEquals("Winter", ((TextView) rows.getView(0, null, list).findViewById(R.id.album_item_title)).getText().toString());
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /**
     * The sing tab asks for its sort's first page twice, for its list and then as the preload on a thread of its own, its
     * start's last request: waits for the given count, so that none of them reaches the next test's server.
     */
    private static void untilSongPagesAsked(List<RecordedRequest> seen, int count) {
        // Counts requests whose path starts with "/api/v3/GetSongList", so GetSongList2 requests
        // of the recommended sort count too.
        ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/api/v3/GetSongList")).count() >= count);
    }

    /**
     * Two week-task songs: a1 the id, a2 the singer and a3 the name, with "d" the list's title and
     * "np" set to 0.
     */
    private static final String WEEK_TASK_REPLY = "{\"o\":0,\"np\":0,\"d\":\"Week 3 songs\",\"a\":[{\"a1\":\"w1\",\"a2\":\"Teresa\",\"a3\":\"Moon\"},"
            + "{\"a1\":\"w2\",\"a2\":\"Faye\",\"a3\":\"Sun\"}]}";

    @Test
    public void singTabSwitchesToTheWeekTaskSongsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWeekTaskSongList", WEEK_TASK_REPLY);
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            KTVFragment fragment = new KTVFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // Once the reply has week-task songs, the tab switches its category to 11.
            ScreenTestSupport.until(() -> Integer.valueOf(11).equals(ReflectionHelpers.getField(fragment, "category")));
            assertEquals("1001", ServerStandIn.first(seen, "/servlet/v3/GetWeekTaskSongList").getRequestUrl().queryParameter("userId"));
            List<?> rows = ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems();
            assertEquals(2, rows.size());
            assertEquals("Sun", ((SongItem2) rows.get(1)).getSongName());
            // Songs that come from the week-task reply are flagged weekTask.
            assertTrue(((SongItem2) rows.get(0)).weekTask);
            // Waits for the tab's two song page requests so none of them reaches the next test's
            // server.
            untilSongPagesAsked(seen, 2);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void singTabsRankContestIconOpensThePageOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The rank reply gives the contest page URL in "a" and its icon image in "b".
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWeekTaskSongList", WEEK_TASK_REPLY,
                    "/servlet/v3/GetKgeRankInfo", "{\"o\":0,\"a\":\"http://contest.example/rank.html\",\"b\":\"http://contest.example/rank.png\"}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KTVFragment()).commitNow();
            View icon = host.findViewById(R.id.dynamic_Iv);
            // the icon opens the contest page once the reply is in
            ScreenTestSupport.allowNextStart();
            // Each round taps the icon again; taps made before the reply is in start nothing.
            // peekNextStartedActivity does not consume the intent, so it can still be read
            // afterwards.
            ScreenTestSupport.until(() -> {
                icon.performClick();
                return shadowOf(host).peekNextStartedActivity() != null;
            });
            assertEquals("1001", ServerStandIn.first(seen, "/servlet/v3/GetKgeRankInfo").getRequestUrl().queryParameter("userId"));
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The contest page opens as a screen carrying the page URL under key_url.
            assertEquals("http://contest.example/rank.html", shadowOf(host).getNextStartedActivity().getStringExtra("key_url"));
            untilSongPagesAsked(seen, 2);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void weekTaskListShowsTheRepliedSongsUnderTheirTitle() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWeekTaskSongList", WEEK_TASK_REPLY);
            WeekTaskActivity activity = start(WeekTaskActivity.class, intentFor(WeekTaskActivity.class));
            ListView list = activity.findViewById(R.id.listview);
            // The list holds the title row and the two songs, and the wait is for at least four
            // positions.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
            // Row 0 is a bare TextView showing the reply's "d" title.
            assertEquals("Week 3 songs", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
            assertEquals("Moon", ((SongItem2) list.getAdapter().getItem(1)).getSongName());
            assertEquals("Faye", ((SongItem2) list.getAdapter().getItem(2)).getAlbum());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void albumShareSendsTheAlbumAndTextAndShowsTheServersYes() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // As the album page's share opens it: album kind, sub stage 6.
        ShareWeiboActivity.shareType = 104;
        ShareWeiboActivity.shareTarget = 6;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/AddAlbumShare", "{\"o\":\"0\"}");
            ShareWeiboActivity activity = start(ShareWeiboActivity.class, intentFor(ShareWeiboActivity.class)
                    .putExtra("albumId", "al1").putExtra("albumName", "Summer").putExtra("shareContent", "Listen!"));
            activity.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddAlbumShare"));
            // The body sends the user as uId and the text under "shareConetent", as the screen
            // names it, with "!" unescaped.
            assertEquals("uId=1001&albumId=al1&shareConetent=Listen!", body);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            assertTrue(message.getText().toString().contains("\u5206\u4eab\u6210\u529f"));
        } finally {
            ShareWeiboActivity.shareType = 1;
            ShareWeiboActivity.shareTarget = 6;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void songSearchWithoutAWordShowsTheRepliedHotWords() throws Exception {
        // The hot-word cache key is the prefix plus "0"; it is deleted first so the screen has to
        // fetch its hot words.
        String key = CacheKeys.AccountInfo.getHotSearchKeyPrefix() + "0";
        app.util2.DataCacheUtil.INSTANCE.deleteCacheFile(key);
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The reply's "a" is a single string whose words are split at "|" into Moon, Sun and
            // Rain.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetHotSerachListByWord", "{\"o\":0,\"a\":\"Moon|Sun|Rain\"}");
            // As the sing tab's search box opens it: no word.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            QuerySongActivity.start(host, null, false);
            QuerySongActivity activity = Robolectric.buildActivity(QuerySongActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            android.view.ViewGroup hot = activity.findViewById(R.id.hot_flow_layout);
            // Each hot word becomes one child of the flow layout, so the wait is for three.
            ScreenTestSupport.until(() -> hot.getChildCount() >= 3);
            assertEquals("0", ServerStandIn.first(seen, "/servlet/v3/GetHotSerachListByWord").getRequestUrl().queryParameter("type"));
            assertEquals(3, hot.getChildCount());
            // The third child is Rain, so the words keep the reply's order.
            assertEquals("Rain", ((TextView) hot.getChildAt(2)).getText().toString());
            assertEquals(View.VISIBLE, hot.getVisibility());
        } finally {
            ServerStandIn.stop(server);
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile(key);
        }
    }

    /** The record store, once made, asks for this device's recording delay and keeps the reply's value for the share mix. */
    @Test
    public void recordStoreKeepsTheRecordingDelayOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetDeviceRecordDelay", "{\"o\":0,\"a\":120}");
        try {
            // Clearing the static instance makes the next getInstance build a new store, whose
            // setup sends the delay request.
            ReflectionHelpers.setStaticField(RecordStore.class, "instance", null);
            RecordStore store = RecordStore.getInstance();
            // getOrSetLastAdjust(0, true) returns the value the store holds, 120 once the reply
            // has been applied.
            ScreenTestSupport.until(() -> store.getOrSetLastAdjust(0, true) == 120);
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/GetDeviceRecordDelay"));
            // The request sends the device and the system, but no delay of its own.
            assertTrue(body, body.startsWith("device=") && body.contains("&system=") && !body.contains("delay="));
            assertEquals(120, store.getOrSetLastAdjust(0, true));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void singPreparationShowsTheSongOfTheReplyItFetches() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongInfoDetail",
                    "{\"o\":\"0\",\"a\":\"1\",\"b\":\"s77\",\"c\":\"s77\",\"d\":\"Moon River\"}");
            SongItem2 song = new SongItem2();
            song.setSongId("s77");
            // As a song list's sing button opens it: the mode and the song.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            // Opened through the screen's launcher in mode 1 with the song, as a song list's sing
            // button does.
            com.app.hero.ui.player.kt.KSongDownloadActivity.Launcher.openWithMode(1, song, host);
            Activity activity = Robolectric.buildActivity(com.app.hero.ui.player.kt.KSongDownloadActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ScreenTestSupport.until(() -> "Moon River".contentEquals(((TextView) activity.findViewById(R.id.ksong_download_song_name)).getText()));
            // The details are asked for by song_id in the query.
            assertEquals("s77", ServerStandIn.first(seen, "/api/v3/GetSongInfoDetail").getRequestUrl().queryParameter("song_id"));
            assertEquals("Moon River", textOf(activity, R.id.ksong_download_song_name));
        } finally {
            // the screen queued the song's download; the download lists of later tests start empty
            app.download2.SongDownloadManager.getInstance().cancelDownload("s77");
            app.download2.SongDownloadManager.getInstance().deleteSongAll("s77");
            ServerStandIn.stop(server);
        }
    }

    /** The server's config reply sets the longest download time (checkDlMaxTime, seconds); at 0 this download counts as slow and is reported. */
    @Test
    public void singPreparationDownloadsTheSongCountsItAndOffersToSing() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // Calls the config loader's private parseConfigJson so the config holds a checkDlMaxTime
        // of 0 without a config request.
        ReflectionHelpers.callInstanceMethod(app.config.ServerConfigLoader.getInstance(), "parseConfigJson",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"a\":\"\",\"checkDlMaxTime\":0}"));
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The accompaniment host is saved first so the finally block can restore it for other
        // tests.
        String mp3Before = app.net.UrlConfig.getInstance().bgmusicBase;
        // the accompaniments' host, as the server's config reply sets it
        app.net.UrlConfig.getInstance().bgmusicBase = server.url("/mp3/bgmusic/").toString();
        // the app's storage (no card here) has free space; Robolectric's reports none, and a download needs 10 MB
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 10000, 10000);
        org.robolectric.android.controller.ActivityController<?> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The detail reply names the file s79.mp3; the pay secret "sec" becomes the count's
            // verifyCode; the mp3 path answers with a short body; and both logs are answered with
            // code 0.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongInfoDetail",
                    "{\"o\":\"0\",\"b\":\"s79\",\"d\":\"Moon River\",\"f\":\"s79.mp3\",\"g\":\"12\",\"ff\":\"0\",\"hh\":\"4\"}",
                    "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"sec\"}", "/mp3/bgmusic/s79.mp3", "accompaniment",
                    "/servlet/v3/DownloadSongTj", "{\"o\":\"0\"}", "/servlet/v3/AddDownloadSongLog", "{\"o\":\"0\"}");
            SongItem2 song = new SongItem2();
            song.setSongId("s79");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            com.app.hero.ui.player.kt.KSongDownloadActivity.Launcher.openWithMode(1, song, host);
            screen = Robolectric.buildActivity(com.app.hero.ui.player.kt.KSongDownloadActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            Activity activity = (Activity) screen.get();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/DownloadSongTj") != null
                    && "开始演唱".contentEquals(((TextView) activity.findViewById(R.id.ksong_download_progess_tv)).getText()));
            String count = ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DownloadSongTj"));
            // The count body: user 1001, song s79, song type 0 and the pay secret as verifyCode.
            assertEquals("user_id=1001&song_id=s79&song_type=0&verifyCode=sec", count);
            assertTrue(ServerStandIn.first(seen, "/mp3/bgmusic/s79.mp3") != null);
            assertTrue(app.download2.SongDownloadManager.getInstance().isSongDowned("s79"));
            assertTrue(activity.findViewById(R.id.ksong_download_progess_tv).isEnabled());
            // The download log follows separately, so it is waited for after the rest.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/AddDownloadSongLog") != null);
            // The logged URL is the full accompaniment address the download used.
            assertEquals("songId=s79&type=0&url=" + server.url("/mp3/bgmusic/s79.mp3"),
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddDownloadSongLog")));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            // Releasing the config loader drops the parsed checkDlMaxTime, so later tests start
            // from a fresh loader.
            app.config.ServerConfigLoader.releaseInstance();
            app.net.UrlConfig.getInstance().bgmusicBase = mp3Before;
            app.download2.SongDownloadManager.getInstance().cancelDownload("s79");
            app.download2.SongDownloadManager.getInstance().deleteSongAll("s79");
            // After the song is cancelled and deleted, the manager itself is reset so later
            // download lists start empty.
            app.download2.SongDownloadManager.resetInstance();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void singPreparationShowsWhatTheSongCheckAnswersForALicensedSong() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // The licensed songs' base URL is saved so the finally block can restore it.
        String hostBefore = app.music.download.SongInfoClient.Companion.getBaseUrl();
        // the licensed songs' host, as the server's config reply gives it
        app.music.download.SongInfoClient.Companion.setBaseUrl(server.url("/hifive").toString());
        org.robolectric.android.controller.ActivityController<?> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // "hfc" gives the licensed id hf9. The licensed host answers code 200, and the status
            // check answers code "3" with the text to show.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongInfoDetail",
                    "{\"o\":\"0\",\"a\":\"1\",\"b\":\"s78\",\"c\":\"s78\",\"d\":\"Moon River\",\"hfc\":\"hf9\"}",
                    "/hifive", "{\"code\":200}", "/handlingHifiveApiStatusCode", "{\"o\":\"3\",\"m\":\"Not on sale here\"}");
            SongItem2 song = new SongItem2();
            song.setSongId("s78");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            com.app.hero.ui.player.kt.KSongDownloadActivity.Launcher.openWithMode(1, song, host);
            screen = Robolectric.buildActivity(com.app.hero.ui.player.kt.KSongDownloadActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            RecordedRequest listen = ServerStandIn.first(seen, "/hifive");
            // The listen request carries the licensed id as MusicId and names its action in the
            // X-HF-Action header.
            assertEquals("hf9", listen.getRequestUrl().queryParameter("MusicId"));
            assertEquals("KHQListen", listen.getHeader("X-HF-Action"));
            String check = ServerStandIn.sent(ServerStandIn.first(seen, "/handlingHifiveApiStatusCode"));
            // The status check sends the licensed id together with the licensed host's raw reply.
            assertTrue(check.contains("hf9") && check.contains("{\"code\":200}"));
            // The dialog shows the check's "m" text as it is.
            assertEquals("Not on sale here", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            app.music.download.SongInfoClient.Companion.setBaseUrl(hostBefore);
            app.download2.SongDownloadManager.getInstance().cancelDownload("s78");
            app.download2.SongDownloadManager.getInstance().deleteSongAll("s78");
            ServerStandIn.stop(server);
        }
    }

    /** Opens the song list as its opener does (the type, the word, no title) with the path answered, and waits for two rows. */
    private static org.robolectric.android.controller.ActivityController<SongListActivity> songList(MockWebServer server,
            List<RecordedRequest> seen, int type, String word, String path, String reply) {
        // The path is answered before the screen opens, because the list sends its request during
        // setup.
        ServerStandIn.answerByPath(server, seen, path, reply);
        org.robolectric.android.controller.ActivityController<SongListActivity> screen = Robolectric.buildActivity(SongListActivity.class,
                intentFor(SongListActivity.class).putExtra("type", type).putExtra("key_word", word).putExtra("IS_LIVE_ROOM", false)).setup();
        ListView list = screen.get().getListView();
        // Returns once two rows are in; the caller owns the controller and must destroy it.
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        return screen;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row at the given position fresh and reads one of its TextViews.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void songListShowsTheChorusesOfTheWordWithTheirSingers() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // As the search's "more choruses" row opens it: type 16.
        org.robolectric.android.controller.ActivityController<SongListActivity> screen = songList(server, seen, 16, "love",
                "/api/v5/GetChoursSongByWord", "{\"o\":\"0\",\"a\":[{\"a1\":\"c1\",\"a2\":\"Duet\",\"a6\":\"Amy\",\"a12\":\""
                        + server.url("/head/c1.jpg") + "\"},{\"a1\":\"c2\",\"a2\":\"Rain\",\"a6\":\"Bob\"}]}");
        org.robolectric.android.controller.ActivityController<?> preparation = null;
        try {
            ListView list = screen.get().getListView();
            assertEquals("love", ServerStandIn.first(seen, "/api/v5/GetChoursSongByWord").getRequestUrl().queryParameter("word"));
            assertEquals(AppUtils.getStringRes(R.string.song_from_chorus), textOf(screen.get(), R.id.titleTV));
            assertEquals("Duet", rowText(list, 0, R.id.titleView));
            assertEquals("Amy", rowText(list, 0, R.id.timeView));
            assertEquals("Rain", rowText(list, 1, R.id.titleView));
            // the row shows the singer's head of the reply
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/head/c1.jpg") != null);
            assertTrue(ServerStandIn.first(seen, "/head/c1.jpg") != null);
            // its download button opens the sing preparation, which asks for the files of the reply's chorus
            // and downloads the record and its lyric of the encrypted record reply
            ServerStandIn.answerByPath(server, seen, "/servlet/v5/GetRecordFile", ServerStandIn.encrypted(
                    "{\"o\":\"0\",\"record_id\":\"c1\",\"record_url\":\"" + server.url("/rec/c1.m4a") + "\",\"lrc_url\":\""
                            + server.url("/lrc/c1.lrc") + "\"}"), "/rec/c1.m4a", "m4a", "/lrc/c1.lrc", "[00:01]Duet");
            // Logged in and with free space registered before the tap, so the preparation screen
            // goes on to fetch the chorus.
            AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
            org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 10000, 10000);
            ScreenTestSupport.allowNextStart();
            // Row 0's right-hand area is its download button, which starts the sing preparation.
            list.getAdapter().getView(0, null, list).findViewById(R.id.rightLayout).performClick();
            preparation = Robolectric.buildActivity(com.app.hero.ui.player.kt.KSongDownloadActivity.class,
                    shadowOf(screen.get()).getNextStartedActivity()).setup();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v5/GetRecordFile") != null);
            assertEquals("c1", ServerStandIn.first(seen, "/servlet/v5/GetRecordFile").getRequestUrl().queryParameter("recordId"));
            // The lyric is waited for; after that both the record and the lyric must have been
            // fetched.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/lrc/c1.lrc") != null);
            assertNotNull(ServerStandIn.first(seen, "/rec/c1.m4a"));
            assertNotNull(ServerStandIn.first(seen, "/lrc/c1.lrc"));
        } finally {
            if (preparation != null) preparation.pause().stop().destroy();
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void songListShowsTheVideoSongsOfTheWord() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // As the search's "more video songs" row opens it: type 19.
        org.robolectric.android.controller.ActivityController<SongListActivity> screen = songList(server, seen, 19, "love",
                "/servlet/v6/GetYTSongByWord", "{\"o\":\"0\",\"k\":[{\"k7\":\"7\",\"k9\":\"Moon\"},{\"k7\":\"8\",\"k9\":\"Sun\"}]}");
        try {
            ListView list = screen.get().getListView();
            okhttp3.HttpUrl url = ServerStandIn.first(seen, "/servlet/v6/GetYTSongByWord").getRequestUrl();
            assertEquals("love", url.queryParameter("word"));
            assertEquals("1", url.queryParameter("page"));
            assertEquals("Moon", rowText(list, 0, R.id.titleView));
            assertEquals("Sun", rowText(list, 1, R.id.titleView));
            // The song id gets a "yt_" prefix before the reply's id, so k7 "8" becomes "yt_8".
            assertEquals("yt_8", ((SongItem2) list.getAdapter().getItem(1)).getSongId());
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songListOfASingerShowsTheSingersSongsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // As a downloaded song's singer opens it: type 1, the singer, no title.
        org.robolectric.android.controller.ActivityController<SongListActivity> screen = songList(server, seen, 1, "Teresa",
                "/api/v3/GetSongListBySinger", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}");
        try {
            ListView list = screen.get().getListView();
            // With type 1 the word is sent as the artist and also becomes the title.
            assertEquals("Teresa", ServerStandIn.first(seen, "/api/v3/GetSongListBySinger").getRequestUrl().queryParameter("artist"));
            assertEquals("Teresa", textOf(screen.get(), R.id.titleTV));
            assertEquals("Moon", rowText(list, 0, R.id.titleView));
            assertEquals("Sun", rowText(list, 1, R.id.titleView));
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void singTabListsTheSongsOfItsSortFromTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // No week tasks: the tab stays on its sort's songs.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongList?", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            KTVFragment fragment = new KTVFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(fragment, "adapter") != null
                    && ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems().size() == 2);
            okhttp3.HttpUrl url = ServerStandIn.first(seen, "/api/v3/GetSongList?").getRequestUrl();
            assertEquals("1", url.queryParameter("page"));
            // The model sent is the fragment's category, whichever sort it starts on.
            assertEquals(String.valueOf((int) ReflectionHelpers.getField(fragment, "category")), url.queryParameter("model"));
            List<?> rows = ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems();
            assertEquals("Moon", ((SongItem2) rows.get(0)).getSongName());
            assertEquals("Sun", ((SongItem2) rows.get(1)).getSongName());
            untilSongPagesAsked(seen, 2);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void singTabShowsAChorusRowWhoseButtonOpensTheSingPreparation() throws Exception {
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongList?", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"}]}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            KTVFragment fragment = new KTVFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(fragment, "adapter") != null
                    && ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems().size() == 1);
            app.ui.adapter2.KtvSongListAdapter adapter = ReflectionHelpers.getField(fragment, "adapter");
            // A chorus beside the song, as the chorus lists hold one: its id, title and singer.
            app.model.Record chorus = new app.model.Record();
            chorus.title = "c1";
            chorus.lyricUrl = "Duet";
            chorus.cover = "Amy";
            List<Object> rows = new ArrayList<>(adapter.getItems());
            rows.add(chorus);
            // Adds the chorus beside the fetched song, so position 1 is the chorus row.
            adapter.setItems(rows);
            StickyListHeadersListView list = ReflectionHelpers.getField(fragment, "listView");
            View row = adapter.getView(1, null, list.getWrappedList());
            assertNotNull(row);
            assertEquals("Duet", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
            assertEquals("Amy", ((TextView) row.findViewById(R.id.timeView)).getText().toString());
            // The button shows the download label because the chorus is not downloaded.
            assertEquals(AppUtils.getStringRes(R.string.download_str), ((TextView) row.findViewById(R.id.downBtn)).getText().toString());
            // its button opens the sing preparation of the chorus, which is not downloaded yet
            AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
            org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 10000, 10000);
            ScreenTestSupport.allowNextStart();
            row.findViewById(R.id.rightLayout).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(com.app.hero.ui.player.kt.KSongDownloadActivity.class.getName(), next.getComponent().getClassName());
            // The preparation receives the chorus itself under "song", with its id c1.
            assertEquals("c1", ((app.model.Record) next.getSerializableExtra("song")).title);
            untilSongPagesAsked(seen, 2);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void songSearchSuggestsTheRepliedWordsForTheTypedText() throws Exception {
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<QuerySongActivity> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSearchWordList", "{\"o\":\"0\",\"a\":[{\"a1\":\"love song\"},{\"a1\":\"love story\"}]}");
            // As the sing tab's search box opens it: no word.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            QuerySongActivity.start(host, null, false);
            screen = Robolectric.buildActivity(QuerySongActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            android.widget.AutoCompleteTextView query = screen.get().findViewById(R.id.queryEditAuto);
            // Typing "Love" asks for suggestions; the word goes out lowercased as "love".
            query.setText("Love");
            // The two replied words fill the box's drop-down adapter in reply order.
            ScreenTestSupport.until(() -> query.getAdapter().getCount() == 2);
            assertEquals("love", ServerStandIn.first(seen, "/api/v3/GetSearchWordList").getRequestUrl().queryParameter("word"));
            assertEquals(2, query.getAdapter().getCount());
            assertEquals("love story", query.getAdapter().getItem(1));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void weekTaskRewardOfADoneTaskShowsTheRepliedReward() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<WeekTaskActivity> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The first song's task is done: its progress is 1.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWeekTaskSongList", WEEK_TASK_REPLY.replace("\"a3\":\"Moon\"", "\"a3\":\"Moon\",\"a37\":1"),
                    "/servlet/v3/ReciveWeekTaskReward", "{\"o\":0,\"a\":\"+20 coins\"}");
            screen = Robolectric.buildActivity(WeekTaskActivity.class, intentFor(WeekTaskActivity.class)).setup();
            ListView list = screen.get().findViewById(R.id.listview);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
            // Row 1 is Moon, under the title row; its reward button shows.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.get_reward_btn).getVisibility());
            row.findViewById(R.id.rightLayout).performClick();
            SongItem2 song = (SongItem2) list.getAdapter().getItem(1);
            // The reward reply sets the song's taskProgress to 0, which is what the wait looks
            // for.
            ScreenTestSupport.until(() -> song.taskProgress == 0);
            assertEquals("userId=1001&songId=w1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/ReciveWeekTaskReward")));
            View done = list.getAdapter().getView(1, null, list);
            // The row, built again, shows the reply's reward text and hides the button.
            assertEquals("+20 coins", ((TextView) done.findViewById(R.id.week_task_tip_tv)).getText().toString());
            assertEquals(View.GONE, done.findViewById(R.id.get_reward_btn).getVisibility());
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void powerRankingListsTheSongsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<SongListActivity> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongList?", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}");
            // As the area screen's power ranking opens it.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            // Opened as the area screen's power ranking does, which sends model 4 and makes
            // "Power" the title.
            new loader.ListLoader().loadPowerList(host, "0", 1, "Power", 0);
            screen = Robolectric.buildActivity(SongListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            ListView list = screen.get().getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            assertEquals("4", ServerStandIn.first(seen, "/api/v3/GetSongList?").getRequestUrl().queryParameter("model"));
            assertEquals("Power", textOf(screen.get(), R.id.titleTV));
            assertEquals("Moon", rowText(list, 0, R.id.titleView));
            assertEquals("Sun", rowText(list, 1, R.id.titleView));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    /** The sing tab (the home K-song tab's first page) fetches its tab strip; opened again, it shows its fixed tab and the reply's tabs in their order. */
    @Test
    public void singTabShowsTheTabsOfTheKtvInfoReplyWhenOpenedAgain() throws Exception {
        // The cached KTV info is deleted so the first fragment has to fetch it.
        app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/KTV_info1");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Two tabs, each with a URL (b1), a name (b2) and an order (b4): New has 2 and Hot has
            // 1. There is also one sort entry under "a".
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetKaraokeInfo3", "{\"o\":\"0\",\"b\":[{\"b1\":\"http://tab.example/new\",\"b2\":\"New\",\"b4\":2},"
                    + "{\"b1\":\"http://tab.example/hot\",\"b2\":\"Hot\",\"b4\":1}],\"a\":[{\"a1\":\"3\",\"a2\":\"Duets\",\"a3\":\"1\"}]}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KTVFragment()).commitNow();
            // The reply has been handled once it is written to the cache under "/KTV_info1".
            ScreenTestSupport.until(() -> app.util2.DataCacheUtil.INSTANCE.readText("/KTV_info1") != null);
            okhttp3.HttpUrl url = ServerStandIn.first(seen, "/servlet/v3/GetKaraokeInfo3").getRequestUrl();
            assertEquals(app.util2.DeviceInfo.getAppVersionName(), url.queryParameter("version"));
            assertEquals(String.valueOf(app.util2.DeviceInfo.getPlatformType()), url.queryParameter("platform"));

            KTVFragment again = new KTVFragment();
            // A second fragment takes the first one's place and builds its tabs from the cached
            // reply.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(again, "adapter") != null);
            ViewGroup tiles = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(again, "tabScrollView")).getChildAt(0);
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < tiles.getChildCount(); i++) {
                labels.add(((TextView) tiles.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
            }
            // The fixed "已点唱" tab comes first, then the reply's tabs sorted by b4: Hot (1) before
            // New (2).
            assertEquals(java.util.Arrays.asList("已点唱", "Hot", "New"), labels);
            // Two fragments, each asking for its page twice, make four requests to wait for.
            untilSongPagesAsked(seen, 4);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/KTV_info1");
        }
    }

    @Test
    public void singTabsRecommendedSortListsTheSongsOfTheRecommendReply() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // As the server's config and the sorts reply leave them: the new recommendation on, and the recommended sort (9) first.
        app.util2.PrefsHelper.putBooleanPref("USE_NEW_SONG_RECOMMEND", true);
        app.util2.DataCacheUtil.INSTANCE.saveText("/KTV_info1", "{\"o\":\"0\",\"b\":[{\"b1\":\"1\",\"b2\":\"Hot\",\"b4\":1}],"
                + "\"a\":[{\"a1\":\"9\",\"a2\":\"Recommended\",\"a3\":\"1\"}]}");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> hostController =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The recommended sort fetches its songs from GetSongList2.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongList2", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}");
            com.app.hero.ui.context.BaseFragmentActivity host = hostController.setup().get();
            KTVFragment fragment = new KTVFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(fragment, "adapter") != null
                    && ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems().size() == 2);
            // The sort's id 9 is sent as the model.
            assertEquals("9", ServerStandIn.first(seen, "/api/v3/GetSongList2").getRequestUrl().queryParameter("model"));
            List<?> rows = ((app.ui.adapter2.KtvSongListAdapter) ReflectionHelpers.getField(fragment, "adapter")).getItems();
            assertEquals("Moon", ((SongItem2) rows.get(0)).getSongName());
            assertEquals("Sun", ((SongItem2) rows.get(1)).getSongName());
            untilSongPagesAsked(seen, 2);
        } finally {
            hostController.pause().stop().destroy();
            ServerStandIn.stop(server);
            // Both the preference and the cached sorts are put back so later sing-tab tests start
            // from the fetched info.
            app.util2.PrefsHelper.putBooleanPref("USE_NEW_SONG_RECOMMEND", false);
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/KTV_info1");
        }
    }

    @Test
    public void maleSingersListTheRepliedSingersAndTheAllRowListsTheTypesSongs() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Two singers, each with a display name (a1) and a lowercase name (a2); the song type
            // reply gives two songs.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetSongTypeGroup", "{\"o\":\"0\",\"a\":[{\"a1\":\"Teresa\",\"a2\":\"teresa\"},{\"a1\":\"Jacky\",\"a2\":\"jacky\"}]}",
                    "/api/v3/GetSongInfoBySongType", "{\"o\":\"0\",\"a\":[{\"a1\":\"s1\",\"a3\":\"Moon\"},{\"a1\":\"s2\",\"a3\":\"Sun\"}]}");
            // As the singer menu's first row opens it: type 1.
            opened.add(Robolectric.buildActivity(SingerListActivity.class, intentFor(SingerListActivity.class).putExtra("type", 1).putExtra("IS_LIVE_ROOM", false)));
            SingerListActivity singers = (SingerListActivity) opened.get(0).setup().get();
            ListView list = singers.getListView();
            java.util.function.Supplier<ListAdapter> rows = () -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Five rows: the all row, then J, Jacky, T and Teresa, with the letters in
            // alphabetical order.
            ScreenTestSupport.until(() -> rows.get().getCount() == 5);
            // the all row, then each letter over its singers
            assertEquals("J", ((TextView) rows.get().getView(1, null, list).findViewById(R.id.singerIndex)).getText().toString());
            assertEquals("Jacky", ((TextView) rows.get().getView(2, null, list).findViewById(R.id.singer)).getText().toString());
            assertEquals("Teresa", ((TextView) rows.get().getView(4, null, list).findViewById(R.id.singer)).getText().toString());
            ScreenTestSupport.allowNextStart();
            // The click goes by list position, which counts any header views, while the rows above
            // were read from the wrapped adapter.
            list.performItemClick(null, 1, 1);
            opened.add(Robolectric.buildActivity(SongListActivity.class, shadowOf(singers).getNextStartedActivity()));
            ListView songs = ((SongListActivity) opened.get(1).setup().get()).getListView();
            ScreenTestSupport.until(() -> songs.getAdapter() != null && songs.getAdapter().getCount() >= 2);
            // The song list asks for the songs of song_type 1, the singer list's type.
            assertEquals("1", ServerStandIn.first(seen, "/api/v3/GetSongInfoBySongType").getRequestUrl().queryParameter("song_type"));
            assertEquals("Moon", rowText(songs, 0, R.id.titleView));
            assertEquals("Sun", rowText(songs, 1, R.id.titleView));
        } finally {
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            // Deletes the cache file under "/songlist/all_man" so the next time the screen opens
            // it starts without it.
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/songlist/all_man");
        }
    }
}
