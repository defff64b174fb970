package com.app.hero.ui.album.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.ListAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.UserProfile;
import app.order.SongDetail;
import app.order.Item;

@RunWith(RobolectricTestRunner.class)
public class AlbumSongScreensTest {

    @Test
    public void albumDetailOpensTheCommentInputForASignedInUser() {
        // Saving the account signs in 1001, while the intent's userId 2002 is the album owner, so
        // this is a visitor opening the comment input.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("albumId", "a1").putExtra("userId", "2002");
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.comment_layout).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.editRootLayout).getVisibility());
        // the bar's back button is the screen's own, not a copy in the list's header, and leaves
        View back = activity.findViewById(R.id.back_layout);
        assertEquals(activity.findViewById(R.id.album_detail_listview).getParent(), back.getParent());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseAlbumRefusesToConfirmWithoutAnAlbum() {
        // Built with no extras and no server, so no album can have been picked when confirm is
        // clicked.
        ChooseAlbumActivity activity = Robolectric.buildActivity(ChooseAlbumActivity.class).setup().get();

        activity.findViewById(R.id.topRightLayout).performClick();

        // The toast uses a custom view with its message in tips_msg, so the text is read from
        // there.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        assertEquals("请选择要加入的专辑！", tip.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void makeAlbumFillsTheFormOfTheAlbumBeingEdited() {
        UserProfile detail = new UserProfile();
        // The UserProfile carries the edited album: its nickname fills the name field and its
        // email the description field, as the two checks below pin.
        detail.setNickname("Summer songs");
        detail.setEmail("About summer");
        // An empty record list is given, so the album under edit has a record list with nothing in
        // it.
        detail.setFriends(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeAlbumActivity.class)
                .putExtra("isModifyAlbum", true).putExtra("albumDetailResInfo", detail);
        MakeAlbumActivity activity = Robolectric.buildActivity(MakeAlbumActivity.class, intent).setup().get();

        assertEquals("Summer songs", ((EditText) activity.findViewById(R.id.album_name_et)).getText().toString());
        assertEquals("About summer", ((EditText) activity.findViewById(R.id.album_describe_et)).getText().toString());
    }

    @Test
    public void albumDetailShowsTheAlbumItsSongsInTheOwnersOrderTheOwnerAndTheComments() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Map<String, String> replies = new HashMap<>();
        // The reply's g lists s1 (Sea) before s2 (Sun) while h gives s2,s1; the rows checked below
        // put Sun first, so the shown order follows h, not g. The j value c9 is what the comment
        // request later sends as shareId.
        replies.put("/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"d\":\"About summer\","
                + "\"e\":2,\"f\":\"2026-06-01\",\"h\":\"s2,s1\",\"j\":\"c9\",\"k\":1,"
                + "\"g\":[{\"g1\":\"s1\",\"g3\":\"Sea\"},{\"g1\":\"s2\",\"g3\":\"Sun\"}]}");
        replies.put("/api/v3/GetUserRelation", "{\"o\":0,\"code\":\"Owner\",\"subtitle\":\"Lv3\",\"extraInfo\":\"Star\"}");
        replies.put("/api/v4/GetShareCommentList3", "{\"o\":\"0\",\"total\":2,\"songs\":[{\"title\":\"Nice\"},{\"title\":\"Great\"}]}");
        Map<String, String> sent = new HashMap<>();
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests are keyed by path without the query. A request whose path has a query
                // keeps that whole path as its value, and any other keeps the text it sent, so one
                // map covers both kinds.
                String path = request.getPath().split("\\?")[0];
                sent.put(path, request.getPath().contains("?") ? request.getPath() : ServerStandIn.sent(request));
                return new MockResponse().setBody(replies.get(path));
            }
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "2002");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView owner = activity.findViewById(R.id.user_name_tv);
            android.widget.ListView songs = activity.findViewById(R.id.album_detail_listview);
            // Waits for the owner's name and all seven rows: rows 1 and 2 are the songs, 3 the
            // comment heading, and 4 and 5 the comments, while rows 0 and 6 are not checked.
            ScreenTestSupport.until(() -> owner.getText().length() > 0 && songs.getAdapter() != null && songs.getAdapter().getCount() == 7);
            ListAdapter list = songs.getAdapter();

            // The album id comes from the intent, but userId is the signed-in 1001, not the owner
            // 2002; the relation request below sends both, owner first.
            assertEquals("/servlet/v3/GetAlbumDetail?albumId=a1&userId=1001", sent.get("/servlet/v3/GetAlbumDetail"));
            assertEquals("userId=2002&currentUserId=1001", sent.get("/api/v3/GetUserRelation"));
            // Everything from &sort to the end is cut off, so the sort value is not pinned; paging
            // starts at 1.
            assertEquals("shareId=c9&page=1", sent.get("/api/v4/GetShareCommentList3").replaceAll("&sort=.*", ""));
            assertEquals("Summer songs", ((TextView) activity.findViewById(R.id.album_name_tv)).getText().toString());
            assertEquals("About summer", ((TextView) activity.findViewById(R.id.album_describe_tv)).getText().toString());
            assertEquals("2026-06-01", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
            // The count text reads 2 songs, which matches both e and the two entries in g.
            assertEquals("共2首", ((TextView) activity.findViewById(R.id.record_count_tv)).getText().toString());
            assertEquals("Owner", owner.getText().toString());
            assertEquals("Lv3", ((TextView) activity.findViewById(R.id.lv_tv)).getText().toString());
            assertEquals("Sun", ((Item) list.getItem(1)).getProductName());
            assertEquals("Sea", ((Item) list.getItem(2)).getProductName());
            assertEquals("评论", list.getItem(3));
            assertEquals("Nice", ((SongDetail) list.getItem(4)).getTitle());
            assertEquals("Great", ((SongDetail) list.getItem(5)).getTitle());
        } finally {
            AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void chooseAlbumListsTheRepliedAlbumsAndAddsTheRecordToThePickedOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        CacheRecInfo record = new CacheRecInfo();
        record.setUrl("r7");
        MockWebServer server = ServerStandIn.start();
        try {
            // Replies are served in the order queued: the album list first, then the answer to the
            // add.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"n\":0,\"h\":\"http://c.example/\",\"a\":["
                    + "{\"a1\":\"al1\",\"a2\":\"Summer\",\"a9\":3},{\"a1\":\"al2\",\"a2\":\"Winter\",\"a9\":5}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            ChooseAlbumActivity activity = Robolectric.buildActivity(ChooseAlbumActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChooseAlbumActivity.class).putExtra("recordData", record)).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.choose_album_listview);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            // uId is the signed-in user, and recordIds is the url set on the record passed in the
            // intent.
            assertEquals("/servlet/v3/GetMyAlbumList?uId=1001&page=1&recordIds=r7", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // Three rows for two replied albums, one more than the albums; row 1 is Winter, the
            // second album, with its count of 5.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Winter", ((TextView) row.findViewById(R.id.album_item_title)).getText().toString());
            assertEquals("5", ((TextView) row.findViewById(R.id.album_item_count)).getText().toString());

            // Picking row 1 selects Winter, so the add sends albumIds=al2 and the toast names
            // Winter.
            list.performItemClick(row, 1, 1);
            activity.findViewById(R.id.topRightLayout).performClick();
            // A successful add is expected to close the screen; the request is read only after
            // that.
            ScreenTestSupport.until(activity::isFinishing);
            RecordedRequest add = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/v3/AddRecordToAlbum", add.getPath());
            assertEquals("albumIds=al2&recordIds=r7", ServerStandIn.sent(add));
            TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
            assertEquals("加入专辑《Winter》成功!", tip.getText().toString());
        } finally {
            AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void makeAlbumSendsTheNameAndPickedRecordsAndClosesOnTheServersYes() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The one queued reply answers the AddAlbum request.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            // As the album list's "make album" opens it: no extras.
            MakeAlbumActivity activity = Robolectric.buildActivity(MakeAlbumActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MakeAlbumActivity.class)).setup().get();
            ((EditText) activity.findViewById(R.id.album_name_et)).setText("Summer");
            ((EditText) activity.findViewById(R.id.album_describe_et)).setText("Sunny days");
            ScreenTestSupport.allowNextStart();
            // The add-songs control starts a picker for a result; its intent is taken so the
            // result can be fed back against it.
            activity.findViewById(R.id.add_album_song_layout).performClick();
            Intent picker = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
            ArrayList<Item> picked = new ArrayList<>();
            // Three records, r1, r2 and r3 in that order, go back as the picker would return them:
            // a Bundle under chorusSongList inside the result's listBundle extra.
            for (String id : new String[]{"r1", "r2", "r3"}) {
                Item item = new Item();
                item.setProductCode(id);
                item.setOnSale(true);
                picked.add(item);
            }
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putSerializable("chorusSongList", picked);
            org.robolectric.Shadows.shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("listBundle", bundle));
            activity.findViewById(R.id.topRightLayout).performClick();
            // Waits until the confirm has reached the server, so the take below finds the request
            // instead of racing the screen's send.
            ScreenTestSupport.until(() -> server.getRequestCount() > 0);
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/api/v4/AddAlbum", request.getPath());
            String body = ServerStandIn.sent(request);
            // The body must end with the picked product codes joined by commas in pick order,
            // r1,r2,r3, after the name and description.
            assertTrue(body.contains("Summer") && body.contains("Sunny days") && body.endsWith("r1,r2,r3"));
            ScreenTestSupport.until(activity::isFinishing);
            assertTrue(activity.isFinishing());
            // A successful add sets this static flag; the finally block puts it back to false so
            // no later test sees it set.
            assertTrue(com.app.hero.ui.me.MyAlbumActivity.needRefresh);
        } finally {
            com.app.hero.ui.me.MyAlbumActivity.needRefresh = false;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailCollectsTheAlbumAndMarksItCollected() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"e\":1,\"k\":0,"
                            + "\"g\":[{\"g1\":\"s1\",\"g3\":\"Sea\"}]}",
                    "/servlet/v3/AddFavoriteAlbum", "{\"o\":\"0\"}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "2002");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            // Waiting for the album name ensures the detail reply has been applied before collect
            // is clicked.
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            // With k 0 in the reply, the click takes the collect path; the uncollect test replies
            // with k 1 and gets the remove request instead.
            activity.findViewById(R.id.collect_layout).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null && "收藏成功".contentEquals(
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText()));
            assertEquals("userId=1001&albumId=a1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddFavoriteAlbum")));
            // The icon is checked by the resource its background drawable was created from.
            assertEquals(R.drawable.album_collect, org.robolectric.Shadows.shadowOf(
                    activity.findViewById(R.id.collect_album_iv).getBackground()).getCreatedFromResId());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailDeletesTheOwnersAlbumOnConfirmAndCloses() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"g\":[]}",
                    "/servlet/v3/DeteltUserAlbum", "{\"o\":\"0\"}");
            // the owner opens their own album
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "1001");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            // The more control opens a menu dialog of text entries; the loop clicks the one whose
            // text is the delete label, wherever it sits.
            activity.findViewById(R.id.more_layout).performClick();
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && "删除专辑".contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    menu.getChildAt(i).performClick();
                }
            }
            // The delete asks for confirmation in a further dialog, now the latest one, and its
            // confirm button sends the delete.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            // ids carries the album and userId the signed-in owner, who matches the intent's
            // userId here.
            assertEquals("ids=a1&userId=1001", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DeteltUserAlbum")));
        } finally {
            // Static flags the screens can set are reset here whatever the run did, so no later
            // test sees them.
            com.app.hero.ui.MyProductionFragment.refreshPending = false;
            com.app.hero.ui.talentspace.UserSpaceInfoActivity.needRefresh = false;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailSendsACommentOnTheAlbumAndShowsTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"j\":\"c9\",\"g\":[]}",
                    "/api/v4/AddComment4", "{\"o\":\"0\"}");
            // as the status list opens an album status: its album and sharer
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "2002");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            activity.findViewById(R.id.comment_layout).performClick();
            ((EditText) activity.findViewById(R.id.etInput)).setText("lovely");
            // Success is reported in a dialog, so the wait is for a dialog holding txt_msg rather
            // than for a toast.
            activity.findViewById(R.id.send_msg_btn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            // recordId carries the signed-in 1001 and targetId the c9 from the detail reply, with
            // the typed text as content.
            assertEquals("recordId=1001&targetId=c9&content=lovely", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddComment4")));
            TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            assertEquals(activity.getString(R.string.publish_comment_succ), message.getText().toString());
            // After a successful send, the input area is hidden again.
            assertEquals(View.GONE, activity.findViewById(R.id.editRootLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailKeepsACommentThatIsTooLongOpenToBeShortened() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"j\":\"c9\",\"g\":[]}");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    AlbumDetailActivity.class).putExtra("albumId", "a1").putExtra("userId", "2002")).setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            activity.findViewById(R.id.comment_layout).performClick();
            // The zero-filled char array turns into a string of 141 NUL characters, and each one
            // is replaced, giving 141 copies of 'a'.
            String typed = new String(new char[141]).replace('\0', 'a');
            ((EditText) activity.findViewById(R.id.etInput)).setText(typed);
            activity.findViewById(R.id.send_msg_btn).performClick();
            // Checked straight after the click with no wait, and no comment path is answered, so
            // the length refusal is expected at once.
            assertEquals(activity.getString(R.string.content_execcd), ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(R.id.txt_msg)).getText().toString());
            // The typed text stays in the field and the input stays shown, so the comment can be
            // shortened and sent again.
            assertEquals(typed, ((EditText) activity.findViewById(R.id.etInput)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.editRootLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailUncollectsACollectedAlbum() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Built before the try so the finally block can take the activity through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("albumId", "a1").putExtra("userId", "2002"));
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"e\":1,\"k\":1,"
                            + "\"g\":[{\"g1\":\"s1\",\"g3\":\"Sea\"}]}",
                    "/servlet/v3/DeletFavoriteAlbum", "{\"o\":\"0\"}");
            AlbumDetailActivity activity = controller.setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            activity.findViewById(R.id.collect_layout).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("取消收藏成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            assertEquals("userId=1001&albumIds=a1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DeletFavoriteAlbum")));
            assertEquals(R.drawable.album_uncollect, org.robolectric.Shadows.shadowOf(
                    activity.findViewById(R.id.collect_album_iv).getBackground()).getCreatedFromResId());
        } finally {
            controller.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** WeChat is not on the device (as the WeChat SDK finds): the album's link share to WeChat says so, once the share is counted. */
    @Test
    public void albumShareToWeChatSaysWeChatIsNotInstalled() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Grants this app the manage-external-storage operation before the share is tried.
        org.robolectric.Shadows.shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"g\":[]}",
                    "/servlet/v3/AllowOtherShare", "{\"o\":0}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "2002");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.album_name_tv);
            ScreenTestSupport.until(() -> "Summer songs".contentEquals(name.getText()));
            // The share control opens a dialog whose channels sit in a grid.
            activity.findViewById(R.id.share_layout).performClick();
            android.widget.GridView channels = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
            channels.performItemClick(null, 1, 1); // space, WeChat, Moments, QQ, Qzone, LINE
            // The not-installed notice comes as a dialog whose text is in exit_back_tips, so the
            // wait is for that view.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);
            assertEquals(activity.getString(R.string.unstall_weixin),
                    ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips)).getText().toString());
            assertEquals("3", ServerStandIn.first(seen, "/servlet/v3/AllowOtherShare").getRequestUrl().queryParameter("type")); // a WeChat share
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void albumDetailPutsTheFollowedOwnerIntoThePickedGroup() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The groups reply holds two entries, Friends and Work; the add-to-group request is
            // answered with a bare 0.
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetAlbumDetail", "{\"o\":\"0\",\"a\":\"a1\",\"b\":\"Summer songs\",\"g\":[]}",
                    "/api/v3/GetUserRelation", "{\"o\":0,\"code\":\"Owner\",\"active\":true}",
                    "/api/v3/GetUserGroup", "{\"o\":0,\"a\":[{\"a1\":\"1\",\"a2\":\"Friends\"},{\"a1\":\"2\",\"a2\":\"Work\"}]}",
                    "/api/v3/AddGroupUser", "0");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .putExtra("albumId", "a1").putExtra("userId", "2002");
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            TextView owner = activity.findViewById(R.id.user_name_tv);
            // The owner's name is the code from the relation reply, so waiting on it means the
            // relation reply has reached the screen.
            ScreenTestSupport.until(() -> "Owner".contentEquals(owner.getText()));
            activity.findViewById(R.id.attent_iv).performClick();
            // The group picker, its list and its confirm button are read by private field name
            // through reflection, so renaming groupSelectDialog, listView or confirmButton breaks
            // this test.
            Object picker = org.robolectric.util.ReflectionHelpers.getField(activity, "groupSelectDialog");
            android.widget.ListView groups = org.robolectric.util.ReflectionHelpers.getField(picker, "listView");
            // Three rows for two groups. Picking position 1 yields group_name=Friends below, the
            // first replied group, so row 0 is not one of the replied groups.
            assertEquals(3, groups.getAdapter().getCount());
            groups.performItemClick(null, 1, 1);
            ((View) org.robolectric.util.ReflectionHelpers.getField(picker, "confirmButton")).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            // The query carries the signed-in user, the owner from the intent and the picked
            // group's name.
            assertEquals("/api/v3/AddGroupUser?user_id=1001&attention_user_id=2002&group_name=Friends",
                    ServerStandIn.first(seen, "/api/v3/AddGroupUser").getPath());
            assertEquals(activity.getString(com.app.hero.ui.R.string.space_setting_succ),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void makeAlbumSendsTheEditedAlbumAndHandsBackTheChange() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The album's existing records; the edit sends them back unchanged, ending the body with
        // r1,r2,r3.
        ArrayList<Item> records = new ArrayList<>();
        for (String id : new String[]{"r1", "r2", "r3"}) {
            Item record = new Item();
            record.setProductCode(id);
            record.setOnSale(true);
            records.add(record);
        }
        UserProfile detail = new UserProfile();
        // The userId set here is what the update sends as the album's id, in the body's first four
        // bytes.
        detail.setUserId("71");
        detail.setNickname("Summer songs");
        detail.setEmail("About summer");
        detail.setFriends(records);
        // As the album page's edit opens it: the album's detail.
        org.robolectric.android.controller.ActivityController<MakeAlbumActivity> controller = Robolectric.buildActivity(MakeAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeAlbumActivity.class).putExtra("isModifyAlbum", true).putExtra("albumDetailResInfo", detail));
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The update reply is in place before the screen is built, so the request is answered
            // whenever it goes out.
            ServerStandIn.answerByPath(server, seen, "/api/v4/UpdateAlbum", "{\"o\":\"0\"}");
            MakeAlbumActivity activity = controller.setup().get();
            ((EditText) activity.findViewById(R.id.album_name_et)).setText("Winter songs");
            activity.findViewById(R.id.topRightLayout).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            // the album's id as a number, then the name, the description and the records
            byte[] body = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/UpdateAlbum"));
            // The first four bytes must equal 71 as intToBytes encodes it with false; the whole
            // body is then read as UTF-8 text for the string checks.
            org.junit.Assert.assertArrayEquals(app.util2.ByteUtils.intToBytes(71, false), java.util.Arrays.copyOf(body, 4));
            String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text.contains("Winter songs") && text.contains("About summer") && text.endsWith("r1,r2,r3"));
            // The screen hands the change back in its result intent under hasModifyAlbum for the
            // page that opened it.
            assertTrue(org.robolectric.Shadows.shadowOf(activity).getResultIntent().getBooleanExtra("hasModifyAlbum", false));
        } finally {
            com.app.hero.ui.MyProductionFragment.refreshPending = false;
            com.app.hero.ui.talentspace.UserSpaceInfoActivity.needRefreshOnResume = false;
            // The controller was built outside setup, so the activity is taken down here in order:
            // pause, stop, destroy.
            controller.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
