/*
 * Checks that four screens show counts formatted from their data. These are the photo album's
 * total, the my-songs title, each live room's online count and the downloads screen's delete
 * button. Replies come from a MockWebServer started through ServerStandIn and answered by request
 * path. Screens that need a signed-in opener are reached through tapPersonalCentreRow, which
 * clicks a personal-centre row and returns the intent it started. Each test waits with
 * ScreenTestSupport.until for the background load, saves a shot and compares label text. It
 * releases the server, user, cache or files in finally, so a failed assertion still leaves later
 * tests a clean state.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.album.AlbumHomeActivity;
import com.app.hero.ui.live.complement.KLiveRoomTabFragment;
import com.app.hero.ui.me.MySongActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download2.AccountDbManager;
import app.util2.CacheKeys;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens whose count labels the code formats show the count (shots go to $SHOTS_DIR when set). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensShowTheCountsTheyFormatTest {

    private static void shot(Activity activity, String name) throws Exception {
        // Idling first flushes pending posts, so the render shows the state the test just waited
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String dir = System.getenv("SHOTS_DIR");
        if (dir != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The personal centre, signed in as 1001, as the me page opens it, with a row tapped; the screen that the tap starts. */
    private static android.content.Intent tapPersonalCentreRow(int row) {
        // A plain activity opens the centre, so the intent that launch builds can be read back
        // from its shadow.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        com.app.hero.ui.me.MyPersonalCenterActivity.launch(opener, 0);
        Activity centre = Robolectric.buildActivity(com.app.hero.ui.me.MyPersonalCenterActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        // The static click time is cleared so the row click below is not dropped as coming too
        // soon after an earlier test's click.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util2.AppUtils.class, "lastClickTime", 0L);
        // The base screens' start window is cleared as well, so the screen the row opens is not
        // suppressed.
        ScreenTestSupport.allowNextStart();
        centre.findViewById(row).performClick();
        return shadowOf(centre).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumHomeScrolledToItsEndShowsThePhotoCount() throws Exception {
        // Builds a reply with 13 photo entries. For each, a1 is the index and a2 is the index
        // followed by .jpg. A comma goes before every entry but the first, so i = 2 appends
        // ,{"a1":"2","a2":"2.jpg"}. The 13 is the count asserted below as 共13张.
        StringBuilder photos = new StringBuilder("{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":[");
        for (int i = 1; i <= 13; i++) {
            photos.append(i > 1 ? "," : "").append("{\"a1\":\"").append(i).append("\",\"a2\":\"").append(i).append(".jpg\"}");
        }
        // Saves user 1001, the account the personal centre opens signed in as.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The closing ]} is appended here, completing the JSON that the server returns for the
        // photo-list path.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(), "/servlet/v3/GetPhotoList", photos.append("]}").toString());
        try {
            AlbumHomeActivity activity = Robolectric.buildActivity(AlbumHomeActivity.class, tapPersonalCentreRow(R.id.rlAlbum)).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recyclerGridView);
            // Waits until all 13 items reach the adapter; the extra idle then flushes layout, so
            // the grid's size is known for the drag.
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() >= 13);
            shadowOf(Looper.getMainLooper()).idle();
            // the user drags the grid up to its end
            float x = grid.getWidth() / 2f, y = grid.getHeight() - 10f;
            long now = android.os.SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x, y - 400, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
            // The count label has no text until the scroll reaches the end, so this waits for any
            // text before comparing.
            ScreenTestSupport.until(() -> text(activity, R.id.moreText).length() > 0);
            shot(activity, "album_home");
            assertEquals("共13张", text(activity, R.id.moreText));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            // Removing 1001 after the sign-out leaves the account store empty for the next test.
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void mySongsTitleShowsTheSongCountOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(), "/servlet/GetMyRecordOrChorusList",
                "{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"sortKey\":1},{\"productName\":\"Sun\",\"sortKey\":0}]}");
        try {
            Activity activity = Robolectric.buildActivity(MySongActivity.class, tapPersonalCentreRow(R.id.rlSong)).setup().get();
            // The title label stays empty until the reply is handled, so the test waits for its
            // text.
            ScreenTestSupport.until(() -> text(activity, R.id.clear_tv).length() > 0);
            shot(activity, "my_songs");
            assertEquals("共2首歌曲", text(activity, R.id.clear_tv));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void roomListShowsEachRoomsOnlineCount() throws Exception {
        // the rooms come from the reply, not from a page that an earlier test left in the cache
        app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/room/room_public");
        MockWebServer server = ServerStandIn.start();
        // Requests that reach the server are collected, so the wait can confirm the room list was
        // actually requested.
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The two rooms have d values of 7 and 12; row 1, Night Owls, is expected to read 12人在线.
        ServerStandIn.answerByPath(server, seen, "/api/v5/GetSysRoomList",
                "{\"o\":0,\"r\":[{\"a\":\"101\",\"b\":\"Evening Songs\",\"c\":\"r101.png\",\"d\":\"7\"},{\"a\":\"102\",\"b\":\"Night Owls\",\"c\":\"r102.png\",\"d\":\"12\"}]}");
        // A bare FragmentActivity hosts the tab fragment directly, without the home screen around
        // it.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            // the live tab as the home screen holds it, with its public rooms' tab chosen
            KLiveRoomTabFragment tab = new KLiveRoomTabFragment();
            tab.setHostActivity(screen.get());
            // commitNow attaches the fragment synchronously, so requireView works on the next
            // line.
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            ((com.google.android.material.tabs.TabLayout) tab.requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
            // Page 1 is the public rooms' page chosen above, and its list receives the reply.
            RecyclerView rooms = tab.getPageViews().get(1).findViewById(R.id.mRecyclerView);
            // The adapter may exist before data arrives, so the wait also needs the request
            // recorded and at least two items.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v5/GetSysRoomList") != null
                    && rooms.getAdapter() != null && rooms.getAdapter().getItemCount() >= 2);
            shot(screen.get(), "room_list");
            // Row 1 is bound into a fresh holder, so the check does not depend on which rows
            // happen to be laid out on screen.
            RecyclerView.ViewHolder row = rooms.getAdapter().createViewHolder(rooms, rooms.getAdapter().getItemViewType(1));
            rooms.getAdapter().bindViewHolder(row, 1);
            assertEquals("Night Owls", ((TextView) row.itemView.findViewById(R.id.roomNameTv)).getText().toString());
            assertEquals("12人在线", ((TextView) row.itemView.findViewById(R.id.onLineNumberTv)).getText().toString());
        } finally {
            // The host is driven through pause, stop and destroy, so the fragment is torn down
            // before the cache file is deleted.
            screen.pause().stop().destroy();
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/room/room_public");
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void downloadsDeleteButtonShowsTheNumberChosen() throws Exception {
        app.model.MediaItem chorus = new app.model.MediaItem();
        chorus.setTitle("c91");
        chorus.setLyricUrl("Moon River");
        // the download store as the app's start opens it, holding one finished chorus
        app.download2.SongDownloadManager.resetInstance();
        app.download2.ChorusDownloader.reset();
        app.download2.SongDownloadManager.getInstance();
        app.download2.ChorusDownloader.getInstance().insertSong(chorus);
        // A file at c91's resolved cache path puts the chorus's audio on disk; its parent folders
        // are created first.
        File sung = new File(CacheKeys.FileStorage.pathResolver.resolveCachePath("c91"));
        sung.getParentFile().mkdirs();
        Files.write(sung.toPath(), new byte[] {1, 2, 3});
        // The screen stays null until it is built, so finally tears down only a screen that
        // exists.
        ActivityController<DownloadSongActivity> screen = null;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            DownloadSongActivity.start(host, "Downloads", false);
            // The activity starts from the intent that DownloadSongActivity.start produced on the
            // host.
            screen = Robolectric.buildActivity(DownloadSongActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            DownloadSongActivity activity = screen.get();
            ListView list = activity.findViewById(R.id.songList);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The top-right click switches the list to choosing, and the item click then picks one
            // song, so the button's count is 1.
            activity.findViewById(R.id.topRightLayout).performClick();
            // getView builds a fresh row for position 0, which performItemClick hands to the
            // list's item listener with id 0.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shot(activity, "downloads");
            assertEquals("Delete (1)", text(activity, R.id.delSongBtn));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            // The c91 entry, the store singleton and the file are all removed, even after a
            // failure.
            app.download2.ChorusDownloader.getInstance().removeSong("c91");
            app.download2.ChorusDownloader.reset();
            sung.delete();
        }
    }
}
