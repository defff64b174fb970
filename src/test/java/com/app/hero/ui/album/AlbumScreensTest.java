/*
 * Robolectric tests for the album screens: the detail and picture browsers, the home grid,
 * comment, share-edit and upload screens, and the likes-and-comments detail. Each screen is
 * launched with an intent built the way its caller builds it. Tests that use the network get a
 * MockWebServer from ServerStandIn, either with replies queued in order or with replies chosen by
 * request path. In the second case every request is recorded into a list that the test later
 * searches by path and reads bodies from. Tests that need an owner save account 1001 first and
 * remove it in finally, mostly through signOutTester. Helpers build photo lists, rectangles, a
 * picked PNG and the owner's album home.
 */
package com.app.hero.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.download2.AccountDbManager;
import app.export.model.ExportSongInfo;

/**
 * No screen qualifiers or graphics mode are set, so these tests run on Robolectric's default
 * device configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {

    /**
     * Builds count photos with only the name set, p0, p1 and so on. The screens send that name as
     * the photo id, as the photoId=p0 and photoId=p2 requests below show.
     */
    private static ArrayList<ExportSongInfo> photos(int count) {
        ArrayList<ExportSongInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ExportSongInfo photo = new ExportSongInfo();
            photo.setSongName("p" + i);
            list.add(photo);
        }
        return list;
    }

    /**
     * Gives count equal 10-pixel rectangles, one per photo, for screens that take ALBUM_RECT_LIST
     * alongside their photos.
     */
    private static ArrayList<Rect> rects(int count) {
        ArrayList<Rect> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Rect(0, 0, 10, 10));
        }
        return list;
    }

    /**
     * An explicit intent for the given screen in the test application's context.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Three photos opened at start_pos 2: the pager must hold all three and sit on the last.
     */
    @Test
    public void detailBrowserOpensAtTheTappedPhoto() {
        Intent intent = intent(AlbumDetailBrowserActivity.class).putExtra("user_id", "2002")
                .putExtra("album_list", photos(3)).putExtra("start_pos", 2);
        AlbumDetailBrowserActivity activity = Robolectric.buildActivity(AlbumDetailBrowserActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.imgView);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * start_pos 5 lies past the end of three photos.
     */
    @Test
    public void detailBrowserOpenedPastTheLastPhotoShowsTheLastOne() {
        Intent intent = intent(AlbumDetailBrowserActivity.class).putExtra("user_id", "2002")
                .putExtra("album_list", photos(3)).putExtra("start_pos", 5);
        AlbumDetailBrowserActivity activity = Robolectric.buildActivity(AlbumDetailBrowserActivity.class, intent).setup().get();

        // A title ending in 3/3 shows the position clamped to index 2 and shown counting from one.
        assertTrue(((TextView) activity.findViewById(R.id.titleTV)).getText().toString().endsWith("3/3"));
    }

    /**
     * The owner's home shows its top-right entry and asks GetPhotoList for user 1001. Its grid
     * then holds the two photos of the reply.
     */
    @Test
    public void ownAlbumHomeShowsThePhotosOfTheReplyAndOffersUpload() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":["
                    + "{\"a1\":\"s1\",\"a2\":\"1.jpg\",\"a3\":4,\"a4\":7},{\"a1\":\"s2\",\"a2\":\"2.jpg\",\"a3\":0,\"a4\":2}]}"));
            Intent intent = intent(AlbumHomeActivity.class).putExtra("user_id", "1001");
            AlbumHomeActivity activity = Robolectric.buildActivity(AlbumHomeActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topRightLayout).getVisibility());
            RecyclerView grid = activity.findViewById(R.id.recyclerGridView);
            // Waits on the adapter, not on laid-out children, since only the data is checked here.
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() > 0);
            // takeRequest waits up to five seconds for the first recorded request, which must be
            // the list for 1001 with userId as its only query parameter.
            assertEquals("/servlet/v3/GetPhotoList?userId=1001", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(2, grid.getAdapter().getItemCount());
            // Creates and binds a cell of view type 0 for position 0 straight through the adapter,
            // independent of what the grid has laid out.
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(cell, 0);
            // a3 is the like count and a4 the comment count, as the detail screens read them
            assertEquals("4", ((TextView) cell.itemView.findViewById(R.id.zan_count_tv)).getText().toString());
            assertEquals("7", ((TextView) cell.itemView.findViewById(R.id.comment_count_tv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * No account is saved. DISCONNECT_AT_START drops the connection before any reply, and the home
     * must show the get_data_fail text in errorMsgView.
     */
    @Test
    public void albumHomeShowsTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            AlbumHomeActivity activity = Robolectric.buildActivity(AlbumHomeActivity.class,
                    intent(AlbumHomeActivity.class).putExtra("user_id", "2002")).setup().get();
            TextView error = activity.findViewById(R.id.errorMsgView);
            // Waits for any error text first, then checks that it is exactly get_data_fail.
            ScreenTestSupport.until(() -> error.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), error.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * The picture browser also takes a record id, an album type and one rectangle per photo. With
     * two photos and start_pos 1 it opens on the second.
     */
    @Test
    public void pictureBrowserPagesThroughTheGivenPhotos() {
        Intent intent = intent(AlbumPictureBrowserActivity.class).putExtra("album_list", photos(2))
                .putExtra("start_pos", 1).putExtra("INTENT_KEY_REC_ID", "r1")
                .putExtra("INTENT_KEY_ALBUM_TYPE", 1).putExtra("ALBUM_RECT_LIST", rects(2));
        AlbumPictureBrowserActivity activity = Robolectric.buildActivity(AlbumPictureBrowserActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.vpAlbum);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Clicking cancel must finish the screen and leave RESULT_CANCELED as its result code.
     */
    @Test
    public void pictureCommentCancelClosesWithoutAResult() {
        Intent intent = intent(AlbumPictureCommentActivity.class).putExtra("photo_id", "p1").putExtra("photo_pos", 0);
        AlbumPictureCommentActivity activity = Robolectric.buildActivity(AlbumPictureCommentActivity.class, intent).setup().get();

        activity.findViewById(R.id.cancel_layout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * The share-edit screen builds its pager only after a delay, so the looper is advanced 300 ms
     * before the pager is read. By then the default picture must be gone.
     */
    @Test
    public void shareEditBuildsThePagerAfterItsDelay() {
        Intent intent = intent(AlbumShareEditActivity.class)
                .putStringArrayListExtra("album_list", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")))
                .putExtra("start_pos", 1);
        AlbumShareEditActivity activity = Robolectric.buildActivity(AlbumShareEditActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ViewPager pager = activity.findViewById(R.id.vpAlbum);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.ivDefaultPic).getVisibility());
    }

    /**
     * Here the paths go in through putExtra as a Serializable ArrayList, not as a
     * string-array-list extra. The pager is checked right after setup with no extra wait.
     */
    @Test
    public void shareEditNewOpensAtTheChosenPicture() {
        Intent intent = intent(AlbumShareEditNewActivity.class)
                .putExtra("album_list", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")))
                .putExtra("start_pos", 1).putExtra("ALBUM_RECT_LIST", rects(2));
        AlbumShareEditNewActivity activity = Robolectric.buildActivity(AlbumShareEditNewActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.vpAlbum);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The photo is handed in whole. Its lyric url field shows as the poster's nick name, and its
     * file path is the signed-in owner 1001, so the delete entry is visible.
     */
    @Test
    public void thumbCommentDetailShowsThePassedPhotoWithDeleteForItsOwner() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Takes the single photo p0 from a one-element list.
        ExportSongInfo album = photos(1).get(0);
        album.setLyricUrl("Poster");
        album.setFilePath("1001");
        Intent intent = intent(AlbumThumbCommentDetailActivity.class).putExtra("album", album).putExtra("position", 0);
        AlbumThumbCommentDetailActivity activity = Robolectric.buildActivity(AlbumThumbCommentDetailActivity.class, intent).setup().get();

        assertEquals("Poster", ((android.widget.TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        // the comment input is the screen's own, not a copy in the list's header
        assertEquals(activity.findViewById(R.id.listView).getParent(), activity.findViewById(R.id.comment_edit).getParent());
    }

    @Test
    public void uploadGridShowsThePickedPhotoAndTheAddButton() {
        Intent intent = intent(AlbumUploadActivity.class)
                .putStringArrayListExtra("PHOTO_PATH_LIST", new ArrayList<>(Arrays.asList("/a.jpg")))
                .putExtra("ALBUM_SIZE", 0);
        AlbumUploadActivity activity = Robolectric.buildActivity(AlbumUploadActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("PIC_ADD_BTN", grid.getAdapter().getItem(1));
    }

    /**
     * Opened with albumId alone, the screen must fetch the detail and then the comments for that
     * id.
     */
    @Test
    public void photoOpenedByItsIdShowsTheRepliedPhotoAndItsComments() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Replies by path, so the two requests may arrive in either order; every request is
            // appended to seen.
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetPhotoDetail", "{\"o\":\"0\",\"a\":[{\"a1\":\"p9\",\"a2\":\"2002\",\"a4\":\"Poster\",\"a10\":2}]}",
                    "/servlet/v3/GetPhotoCommentList", "{\"o\":\"0\",\"h\":\"http://img/\",\"n\":0,\"a\":["
                            + "{\"a1\":\"c1\",\"a2\":\"u8.jpg\",\"a3\":\"Bob\",\"a4\":\"Nice\",\"a7\":\"today\"},"
                            + "{\"a1\":\"c2\",\"a2\":\"u9.jpg\",\"a3\":\"Cat\",\"a4\":\"Lovely\",\"a7\":\"today\"}]}");
            // As a status link opens it: the photo's id alone.
            AlbumThumbCommentDetailActivity activity = Robolectric.buildActivity(AlbumThumbCommentDetailActivity.class,
                    intent(AlbumThumbCommentDetailActivity.class).putExtra("albumId", "p9")).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.listView);
            // The wrapping adapter's count includes header and footer rows. Above 3 with two
            // comments is reached only once the comments are in and at least two such rows exist.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/GetPhotoCommentList") != null
                    && list.getAdapter() != null && list.getAdapter().getCount() > 3);
            assertEquals("Poster", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
            // The comment request carries the photo id in the photoId query parameter.
            assertEquals("p9", ServerStandIn.first(seen, "/servlet/v3/GetPhotoCommentList").getRequestUrl().queryParameter("photoId"));
            // Unwraps the header adapter so that the comments are counted alone.
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // getView with no recycled view builds the second comment's row fresh from the
            // adapter.
            View row = rows.getView(1, null, list);
            assertEquals("Cat", ((TextView) row.findViewById(R.id.nick_name_tv)).getText().toString());
            assertEquals("Lovely", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * From the detail reply, a5 fills the description, a9 the like count and a10 the comment
     * count. With a8 set to 1, the like label reads 取消, the same label that a like leaves behind
     * in the like test below.
     */
    @Test
    public void detailBrowserShowsTheRepliedInfoOfTheTappedPhoto() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoDetail",
                    "{\"o\":\"0\",\"a\":[{\"a1\":\"p2\",\"a2\":\"2002\",\"a5\":\"By the sea\",\"a8\":1,\"a9\":12,\"a10\":3}]}");
            Intent intent = intent(AlbumDetailBrowserActivity.class).putExtra("user_id", "2002")
                    .putExtra("album_list", photos(3)).putExtra("start_pos", 2);
            AlbumDetailBrowserActivity activity = Robolectric.buildActivity(AlbumDetailBrowserActivity.class, intent).setup().get();
            TextView likes = activity.findViewById(R.id.r_zan_tv);
            ScreenTestSupport.until(() -> "12".contentEquals(likes.getText()));
            // The detail request asks for p2, the name of the photo at start_pos 2.
            assertEquals("p2", ServerStandIn.first(seen, "/servlet/v3/GetPhotoDetail").getRequestUrl().queryParameter("photoId"));
            assertEquals("By the sea", ((TextView) activity.findViewById(R.id.picture_description_tv)).getText().toString());
            assertEquals("3", ((TextView) activity.findViewById(R.id.r_comment_tv)).getText().toString());
            assertEquals("取消", ((TextView) activity.findViewById(R.id.l_zan_tv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Sending a comment posts it to AddPhotoComment and must then fetch the comment list again,
     * which holds the new comment.
     */
    @Test
    public void photoCommentIsSentAndTheListReloadsWithIt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/AddPhotoComment", "{\"o\":\"0\"}",
                    "/servlet/v3/GetPhotoCommentList", "{\"o\":\"0\",\"h\":\"http://img/\",\"n\":0,\"a\":["
                            + "{\"a1\":\"c1\",\"a2\":\"u.jpg\",\"a3\":\"Tester\",\"a4\":\"Lovely!\",\"a7\":\"now\"}]}");
            ExportSongInfo photo = photos(1).get(0);
            // The photo belongs to 2002 while 1001 is signed in, so the comment is written on
            // another user's photo.
            photo.setFilePath("2002");
            AlbumThumbCommentDetailActivity activity = Robolectric.buildActivity(AlbumThumbCommentDetailActivity.class,
                    intent(AlbumThumbCommentDetailActivity.class).putExtra("album", photo).putExtra("position", 0)).setup().get();
            // Clicking comment_layout first, before the text is typed and sent.
            activity.findViewById(R.id.comment_layout).performClick();
            ((android.widget.EditText) activity.findViewById(R.id.comment_edit)).setText("Lovely!");
            activity.findViewById(R.id.send_msg_btn).performClick();
            android.widget.ListView list = activity.findViewById(R.id.listView);
            // the list is asked for again once the comment is in
            ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/servlet/v3/GetPhotoCommentList")).count() == 2
                    && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
            // Finds where the post sits among the recorded requests. A list request must come
            // after it, so the reload follows the post and is not only the one made when the
            // screen opened.
            int posted = seen.indexOf(ServerStandIn.first(seen, "/servlet/v3/AddPhotoComment"));
            assertTrue(seen.subList(posted, seen.size()).stream().anyMatch(r -> r.getPath().startsWith("/servlet/v3/GetPhotoCommentList")));
            // The body is form-encoded with the signed-in user, photo p0, replyId and replyUserId
            // 0, and the content URL-encoded as UTF-8, so Lovely! is sent as Lovely%21.
            assertEquals("userId=1001&photoId=p0&replyId=0&replyUserId=0&content=" + java.net.URLEncoder.encode("Lovely!", "UTF-8"),
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddPhotoComment")));
            // Reads the single comment row of the reloaded list.
            View row = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
            assertEquals("Lovely!", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void uploadSendsThePickedPhotoWithItsTextAndHandsBackTheRepliedPhotos() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Writes a real 4x4 PNG into the cache so that the upload has a file to read and send.
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v4/UploadPhoto4",
                    "{\"o\":\"0\",\"a\":[{\"a1\":\"p31\",\"a2\":\"1001\",\"a3\":\"now\"}]}");
            // As the album home's upload opens it: the picked photos and the album's size.
            Intent intent = intent(AlbumUploadActivity.class)
                    .putStringArrayListExtra("PHOTO_PATH_LIST", new ArrayList<>(Arrays.asList(picked.getPath())))
                    .putExtra("ALBUM_SIZE", 0);
            // Uses the same intent as in uploadGridShowsThePickedPhotoAndTheAddButton, but now
            // with a file that exists.
            AlbumUploadActivity activity = Robolectric.buildActivity(AlbumUploadActivity.class, intent).setup().get();
            ((android.widget.EditText) activity.findViewById(R.id.description_edit)).setText("Beach day");
            // Clicking upload sends the file and the text; the screen finishes only after the
            // reply, which the until waits for.
            activity.findViewById(R.id.upload_layout).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            byte[] body = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/UploadPhoto4"));
            // ISO-8859-1 maps each byte to one char, so the binary body can be searched as text.
            // It must end with the description and contain the letters of the PNG signature.
            String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(text.endsWith("Beach day"));
            assertTrue(text.contains("PNG"));
            // The result intent holds the replied photos as a serializable list under albums. The
            // first one is named by the reply's a1.
            ArrayList<ExportSongInfo> uploaded = (ArrayList<ExportSongInfo>) shadowOf(activity).getResultIntent().getSerializableExtra("albums");
            assertEquals("p31", uploaded.get(0).getSongName());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /**
     * Two photos with ids 31 and 32 in that order; the order request below sends them as 31|32.
     */
    private static final String TWO_PHOTOS = "{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":["
            + "{\"a1\":\"31\",\"a2\":\"31.jpg\",\"a3\":4,\"a4\":7},{\"a1\":\"32\",\"a2\":\"32.jpg\",\"a3\":0,\"a4\":2}]}";

    /** Opens one's own album home (user 1001, signed in) as the space does, once its photos are in. */
    private static org.robolectric.android.controller.ActivityController<AlbumHomeActivity> ownAlbumHome() {
        // Neither signs in nor sets up replies, so callers save 1001 and register the list reply
        // before calling.
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = Robolectric.buildActivity(AlbumHomeActivity.class,
                intent(AlbumHomeActivity.class).putExtra("user_id", "1001")).setup();
        RecyclerView grid = home.get().findViewById(R.id.recyclerGridView);
        // the placeholder layout gives the grid no size of its own: it takes the screen's
        grid.setLayoutParams(new android.widget.LinearLayout.LayoutParams(320, 480));
        // After the adapter has items, 100 ms more lets the grid lay out children, so callers can
        // read getChildAt.
        ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** A long press on the first photo, as the owner starts editing the album. */
    private static void longPressFirstPhoto(RecyclerView grid) {
        View cell = grid.getChildAt(0);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the down for a full second of looper time, past the long-press timeout, before the
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Another second lets edit mode take effect before the caller looks for edit controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Undoes saveAccountBasic: clears the current user, then deletes account 1001.
     */
    private static void signOutTester() {
        AccountDbManager.getInstance().setCurrentUserId(null);
        AccountDbManager.getInstance().removeUser("1001");
    }

    /**
     * A long press enters edit mode, and clicking the top-right layout saves the order. The ids
     * are sent joined by |, the save label goes, and the top-right icon returns.
     */
    @Test
    public void albumOrderEditedByTheOwnerIsSentAndEndsTheEditing() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoList", TWO_PHOTOS, "/servlet/v3/UpdatePhotoPosition", "{\"o\":\"0\"}");
            home = ownAlbumHome();
            AlbumHomeActivity activity = home.get();
            longPressFirstPhoto(activity.findViewById(R.id.recyclerGridView));
            TextView save = activity.findViewById(R.id.topRightTV);
            assertEquals(View.VISIBLE, save.getVisibility());
            activity.findViewById(R.id.topRightLayout).performClick();
            // Waits for the save label to hide, the sign that the order reply has been handled.
            ScreenTestSupport.until(() -> save.getVisibility() == View.GONE);
            assertEquals("userId=1001&orderStr=31|32", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/UpdatePhotoPosition")));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topRightIView).getVisibility());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * In edit mode, removing the second photo (id 32) asks for confirmation, sends a delete and
     * leaves only photo 31. Photo 31 binds at position 0 with its like count of 4.
     */
    @Test
    public void photoRemovedByTheOwnerIsDeletedOnTheServerAndLeavesTheGrid() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoList", TWO_PHOTOS, "/api/v4/DeletePhoto2", "0");
            home = ownAlbumHome();
            RecyclerView grid = home.get().findViewById(R.id.recyclerGridView);
            longPressFirstPhoto(grid);
            // close_iv is the cell's remove button shown in edit mode; btn_pos is the confirm
            // button of the dialog it opens.
            grid.getChildAt(1).findViewById(R.id.close_iv).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() == 1);
            byte[] body = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/DeletePhoto2"));
            // The delete body is binary. Its first four bytes, read little-endian, must be the
            // photo id 32 as an int.
            assertEquals(32, java.nio.ByteBuffer.wrap(body).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(cell, 0);
            assertEquals("4", ((TextView) cell.itemView.findViewById(R.id.zan_count_tv)).getText().toString());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * onMove(0, 1) swaps the two photos in the adapter, so position 0 then holds 32. Removing the
     * cell at position 0 must delete 32, which shows that removal follows the moved data and not
     * the original index.
     */
    @Test
    public void photoDraggedAheadAndThenRemovedIsTheOneDeleted() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoList", TWO_PHOTOS, "/api/v4/DeletePhoto2", "0");
            home = ownAlbumHome();
            RecyclerView grid = home.get().findViewById(R.id.recyclerGridView);
            longPressFirstPhoto(grid);
            ((album.AlbumDragAdapter) grid.getAdapter()).onMove(0, 1); // as the drag of the first photo past the second does
            // Lets the updates posted by the move reach the views before a holder is looked up by
            // adapter position.
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_iv).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() == 1);
            byte[] body = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/DeletePhoto2"));
            assertEquals(32, java.nio.ByteBuffer.wrap(body).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * Writes a 4x4 ARGB bitmap as a PNG to pick.png in the cache, overwriting any earlier file,
     * and returns that file.
     */
    private static java.io.File pickedPng() throws java.io.IOException {
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /**
     * Wraps the file's path as the url of a CachedImage, the form that onPhotoSelected takes.
     */
    private static app.adapter2.CachedImage image(java.io.File file) {
        app.adapter2.CachedImage image = new app.adapter2.CachedImage();
        image.url = file.getPath();
        return image;
    }

    /**
     * The UploadPhoto2 reply here is pipe-separated, not JSON; its second field, 41, becomes the
     * id of the new photo, which must be put first.
     */
    @Test
    public void photoPickedInTheAlbumHomeIsUploadedAndPutFirst() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        java.io.File picked = pickedPng();
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoList", TWO_PHOTOS, "/api/v4/UploadPhoto2", "0|41|z/41.jpg|p/41.jpg");
            home = ownAlbumHome();
            RecyclerView grid = home.get().findViewById(R.id.recyclerGridView);
            // Feeds the picked file straight to the home's selection callback, so no picking
            // screen is involved.
            home.get().onPhotoSelected(image(picked), false);
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() == 3);
            byte[] body = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/UploadPhoto2"));
            java.nio.ByteBuffer sent = java.nio.ByteBuffer.wrap(body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // the user, the channel, then the (compressed) picked photo framed by its length
            assertEquals(1001, sent.getInt(0));
            // Bytes 8 to 11 hold the length of what follows the 12-byte head, so a 500-byte body
            // must carry 488 there.
            assertTrue(body.length > 12 && sent.getInt(8) == body.length - 12);
            // albums is private, so it is read by reflection to check that the new photo sits at
            // index 0.
            java.lang.reflect.Field albums = AlbumHomeActivity.class.getDeclaredField("albums");
            albums.setAccessible(true);
            assertEquals("41", ((ArrayList<ExportSongInfo>) albums.get(home.get())).get(0).getSongName());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * An o of -1001 with an error_msg must bring up a dialog with that message and leave the grid
     * at its two photos.
     */
    @Test
    public void uploadRefusedByTheServerShowsItsMessage() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        java.io.File picked = pickedPng();
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumHomeActivity> home = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoList", TWO_PHOTOS,
                    "/api/v4/UploadPhoto2", "{\"o\":-1001,\"error_msg\":\"Photo refused\"}");
            home = ownAlbumHome();
            home.get().onPhotoSelected(image(picked), false);
            // Waits for the latest dialog, its txt_msg view and the message in it, checking each
            // in turn so none is read while null.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null
                    && "Photo refused".contentEquals(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText()));
            assertEquals("Photo refused", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
            assertEquals(2, ((RecyclerView) home.get().findViewById(R.id.recyclerGridView)).getAdapter().getItemCount());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            signOutTester();
            // ServerErrorHandler keeps the message and its dialog on its singleton; both are
            // cleared so that a later test does not meet this test's error.
            app.error2.ServerErrorHandler.getInstance().errorMessage = null;
            org.robolectric.util.ReflectionHelpers.setField(app.error2.ServerErrorHandler.getInstance(), "dialog", null);
        }
    }

    /**
     * Liking from the detail browser sends the photo and the signed-in user. It raises the shown
     * count from the reply's 12 to 13 and switches the label to 取消.
     */
    @Test
    public void detailBrowserLikeSendsThePhotoAndUserAndCountsTheLike() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumDetailBrowserActivity> browser = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoDetail", "{\"o\":\"0\",\"a\":[{\"a1\":\"p1\",\"a9\":12,\"a10\":3}]}",
                    "/servlet/v3/AddPhotoZan", "{\"o\":\"0\"}");
            browser = Robolectric.buildActivity(AlbumDetailBrowserActivity.class, intent(AlbumDetailBrowserActivity.class)
                    .putExtra("user_id", "2002").putExtra("album_list", photos(2)).putExtra("start_pos", 1)).setup();
            AlbumDetailBrowserActivity activity = browser.get();
            TextView likes = activity.findViewById(R.id.r_zan_tv);
            ScreenTestSupport.until(() -> "12".contentEquals(likes.getText()));
            // Clicked only after 12 shows, so the detail reply is in before the like is sent.
            activity.findViewById(R.id.zan_layout).performClick();
            ScreenTestSupport.until(() -> "13".contentEquals(likes.getText()));
            assertEquals("photoId=p1&userId=1001", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddPhotoZan")));
            assertEquals("取消", ((TextView) activity.findViewById(R.id.l_zan_tv)).getText().toString());
        } finally {
            if (browser != null) browser.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * Two likers, 1001 and 3004; position 1 is the other user, whose space opens below.
     */
    private static final String TWO_LIKERS = "{\"o\":\"0\",\"h\":\"http://img/\",\"n\":0,\"a\":["
            + "{\"a1\":\"1001\",\"a2\":\"u1.jpg\"},{\"a1\":\"3004\",\"a2\":\"u4.jpg\"}]}";

    /** Opens the likes and comments of a photo of user 2002 as the detail browser does. */
    private static org.robolectric.android.controller.ActivityController<AlbumThumbCommentDetailActivity> thumbDetail(ExportSongInfo photo) {
        return Robolectric.buildActivity(AlbumThumbCommentDetailActivity.class,
                intent(AlbumThumbCommentDetailActivity.class).putExtra("album", photo).putExtra("position", 0)).setup();
    }

    /**
     * Signed out, the detail still lists both likers, and clicking the second opens the space of
     * 3004. The list is asked for page 1 of photo p0.
     */
    @Test
    public void thumbDetailShowsTheRepliedLikersAndOpensTheSpaceOfOne() throws Exception {
        ScreenTestSupport.signOut();
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumThumbCommentDetailActivity> detail = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoZanList", TWO_LIKERS);
            ExportSongInfo photo = photos(1).get(0);
            photo.setFilePath("2002");
            detail = thumbDetail(photo);
            GridView likers = detail.get().findViewById(R.id.zan_user_headview_layout);
            ScreenTestSupport.until(() -> likers.getAdapter().getCount() == 2);
            assertEquals("/servlet/v3/GetPhotoZanList?photoId=p0&page=1", ServerStandIn.first(seen, "/servlet/v3/GetPhotoZanList").getPath());
            ScreenTestSupport.allowNextStart();
            // performItemClick with a null view, position 1 and id 0 runs the grid's item listener
            // as a tap would.
            likers.performItemClick(null, 1, 0);
            Intent space = shadowOf(detail.get()).getNextStartedActivity();
            assertEquals("3004", space.getStringExtra(com.app.hero.ui.talentspace.UserSpaceInfoActivity.EXTRA_USER_ID));
        } finally {
            if (detail != null) detail.destroy();
            ServerStandIn.stop(server);
        }
    }

    /**
     * Signed in as 1001, one of the two likers, a click on zan_layout takes the like back.
     * DelPhotoZan gets photo and user, the likers drop to one, and the label reads 赞. The total
     * line shows 1 through the album_total_thumb_count format.
     */
    @Test
    public void thumbDetailUnlikeSendsThePhotoAndUserAndTakesTheUserOutOfTheLikers() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumThumbCommentDetailActivity> detail = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoZanList", TWO_LIKERS, "/servlet/v3/DelPhotoZan", "{\"o\":\"0\"}");
            ExportSongInfo photo = photos(1).get(0);
            photo.setFilePath("2002");
            photo.setVipOnly(true);
            photo.setDurationSeconds(2);
            detail = thumbDetail(photo);
            AlbumThumbCommentDetailActivity activity = detail.get();
            GridView likers = activity.findViewById(R.id.zan_user_headview_layout);
            ScreenTestSupport.until(() -> likers.getAdapter().getCount() == 2);
            activity.findViewById(R.id.zan_layout).performClick();
            ScreenTestSupport.until(() -> likers.getAdapter().getCount() == 1);
            assertEquals("photoId=p0&userId=1001", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelPhotoZan")));
            assertEquals("赞", ((TextView) activity.findViewById(R.id.zan_tv)).getText().toString());
            assertEquals(String.format(activity.getString(R.string.album_total_thumb_count), 1),
                    ((TextView) activity.findViewById(R.id.zan_count_tv)).getText().toString());
        } finally {
            if (detail != null) detail.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }

    /**
     * The photo's owner 1001 opens the menu on another user's comment and picks the entry labelled
     * 删除. Comment c2 must then be deleted on the server and from the list, leaving the first
     * comment.
     */
    @Test
    public void ownerDeletesAnotherUsersCommentOnTheServerAndFromTheList() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<AlbumThumbCommentDetailActivity> detail = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetPhotoCommentList", "{\"o\":\"0\",\"h\":\"http://img/\",\"n\":0,\"a\":["
                            + "{\"a1\":\"c1\",\"a3\":\"Bob\",\"a4\":\"Nice\",\"a6\":\"3003\"},"
                            + "{\"a1\":\"c2\",\"a3\":\"Cat\",\"a4\":\"Spam\",\"a6\":\"3004\"}]}",
                    "/servlet/v3/DelPhotoComment", "{\"o\":\"0\"}");
            ExportSongInfo photo = photos(1).get(0);
            photo.setFilePath("1001");
            detail = thumbDetail(photo);
            android.widget.ListView list = detail.get().findViewById(R.id.listView);
            ScreenTestSupport.until(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // comment_btn_iv on the freshly built second row opens a dialog menu whose entries are
            // TextViews in lLayout_content.
            rows.getView(1, null, list).findViewById(R.id.comment_btn_iv).performClick();
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            // Clicks every entry whose text is 删除; the search by text means the entry's place in
            // the menu does not matter.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && "删除".contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    menu.getChildAt(i).performClick();
                }
            }
            // rows is the list's wrapped adapter, so its count falls to 1 once the comment is
            // removed.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            assertEquals("photoCommentId=c2", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelPhotoComment")));
            // The remaining row at position 0 must be the first comment, Nice.
            assertEquals("Nice", ((TextView) rows.getView(0, null, list).findViewById(R.id.comment_tv)).getText().toString());
        } finally {
            if (detail != null) detail.destroy();
            ServerStandIn.stop(server);
            signOutTester();
        }
    }
}
