/*
 * Drives the chat, friend, emoticon-pack and picture screens under Robolectric and checks what
 * each one shows and which requests it sends. Most tests save account 1001, start a MockWebServer
 * through ServerStandIn, script its replies either by path or by queue order, build the screen,
 * and wait with ScreenTestSupport.until for the asynchronous load. They then assert on views,
 * toasts, started intents and recorded requests. The current user id and ChatManager's instance
 * are cleared in finally blocks, and EmojiManager's instance is cleared at the start of each pack
 * test. Each test that starts a server stops it in its finally block.
 */
package com.app.hero.ui.chat;

import org.robolectric.annotation.Implements;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import android.os.Looper;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.EmojiManager;
import app.download2.AccountDbManager;
import app.emoji.entity.DownloadItem;
import app.emoji.entity.MessageInfo;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.Md5Util;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.HeroApplication;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Config;
import com.welrafen.mp3code.ID3v2;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;
import java.nio.file.Files;
import java.io.File;
import app.download2.LocalSongLoader;
import android.widget.ListView;
import android.view.View;
import android.app.Activity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the screens, toasts and main looper inside the JVM, so singletons set by one
 * test are still there for the next unless a test clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * ScreenTestSupport.allowNextStart runs before each test, so no test depends on the start
     * state an earlier test left behind.
     */
    @Before
    public void forgetTheLastScreenStart() {
        ScreenTestSupport.allowNextStart();
    }

    /**
     * Builds an explicit intent for the screen class against the Robolectric application context;
     * the tests chain their extras onto it.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void findFriendRefusesABlankSearch() {
        // Message type 1 is passed through INTENT_KEY_MSG_TYPE, the extra the chat screens in
        // these tests take.
        ChatFindFriendActivity activity = Robolectric.buildActivity(ChatFindFriendActivity.class,
                intent(ChatFindFriendActivity.class).putExtra("INTENT_KEY_MSG_TYPE", 1)).setup().get();

        EditText query = activity.findViewById(R.id.queryEdit);
        // The query is whitespace only, so the test passes only if the screen treats it as blank;
        // the expected toast is the please-enter prompt.
        query.setText("  ");
        // onEditorAction with IME_ACTION_SEARCH triggers the editor's action listener the way the
        // keyboard's search key would, with no button involved.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The toast uses a custom view, so its text is read from the tips_msg TextView inside that
        // view.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        assertEquals(activity.getString(R.string.please_enter_search_content), tip.getText().toString());
    }

    @Test
    public void friendPickOpensTheSearchWithItsMessageType() {
        ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class,
                intent(ChatFriendPickAcitivity.class).putExtra("INTENT_KEY_MSG_TYPE", 2)).setup().get();

        // Tapping the top-right area must carry the pick screen's message type 2 on to the
        // find-friend screen; getIntExtra's default of 0 would show if the extra were dropped.
        activity.findViewById(R.id.topRightLayout).performClick();

        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next started screen or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFindFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("INTENT_KEY_MSG_TYPE", 0));
    }

    @Test
    public void friendPickListsTheRepliedFollowsAndOpensTheChatOfOneAfterAskingTheRelation() throws Exception {
        // Saves account 1001 as the current user; 1001 then appears as userId and cur_user_id in
        // the requests checked below.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The dispatcher answers by path prefix, so the order of requests does not matter; any
        // other request the screen makes gets a bare {"o":0}.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (request.getPath().startsWith("/api/v3/GetUserAttentionList3?userId=1001&page=1")) {
                    // Two follows are returned, Amy without i5 and Bob with i5 "hello"; the checks
                    // below expect Bob's i2 in the title and his i5 in the singer line.
                    return new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Amy\",\"i3\":\"2001\",\"i8\":\"71\"},"
                            + "{\"i2\":\"Bob\",\"i3\":\"2002\",\"i5\":\"hello\",\"i8\":\"72\"}]}");
                }
                if (request.getPath().startsWith("/api/v4/GetUserRelation2?")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"a\":\"0\",\"d\":3}");
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class,
                    intent(ChatFriendPickAcitivity.class).putExtra("INTENT_KEY_MSG_TYPE", 2)).setup().get();
            ListView list = activity.findViewById(R.id.myAttentionListView);
            // The adapter is a HeaderViewListAdapter, so its count includes the added header and
            // footer views; waiting for more than 2 lets the two follows arrive, and the wrapped
            // adapter's count then pins the rows at exactly 2.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // getView with a null convertView inflates a fresh row for position 1, Bob,
            // independent of what the ListView itself has laid out.
            View bob = rows.getView(1, null, list);
            assertEquals("Bob", ((TextView) bob.findViewById(R.id.title)).getText().toString());
            assertEquals("hello", ((TextView) bob.findViewById(R.id.singer)).getText().toString());

            // Called again right before the tap whose started screen is read, as the @Before call
            // does at the start of the test.
            ScreenTestSupport.allowNextStart();
            // Tapping Bob's row asks the server for the relation between 1001 and 2002 and opens
            // the chat; the wait below covers the time that exchange takes.
            bob.findViewById(R.id.songLayout).performClick();
            // peekNextStartedActivity looks without removing, so the intent is still there to be
            // taken afterwards.
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(MsgContentActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("2002", chat.getStringExtra("recUserId"));
            assertEquals("Bob", chat.getStringExtra("recUserName"));
            // Requests are taken in arrival order and the list fetch comes first, so the loop
            // skips ahead to the relation call; if nothing arrives within 5 seconds, takeRequest
            // returns null and the loop fails the test with a NullPointerException.
            okhttp3.mockwebserver.RecordedRequest relation = server.takeRequest(5, TimeUnit.SECONDS);
            while (!relation.getPath().startsWith("/api/v4/GetUserRelation2?")) {
                relation = server.takeRequest(5, TimeUnit.SECONDS);
            }
            // The relation query ends with the current user and then the partner: cur_user_id=1001
            // and then user_id=2002.
            assertTrue(relation.getPath().endsWith("&cur_user_id=1001&user_id=2002"));
        } finally {
            ServerStandIn.stop(server);
            // Clears the current user saved at the start, so later tests begin with no account
            // selected.
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** Back on the loading dialog while the relation is asked stops that ask; it does not ask again. */
    @Test
    public void friendPickBackOnTheLoadingDialogAsksTheRelationOnlyOnce() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The dispatcher runs on the server's thread while the test reads the list on the main
        // thread, hence a copy-on-write list.
        java.util.List<okhttp3.mockwebserver.RecordedRequest> relations = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (request.getPath().startsWith("/api/v3/GetUserAttentionList3?userId=1001&page=1")) {
                    return new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Bob\",\"i3\":\"2002\",\"i8\":\"72\"}]}");
                }
                if (request.getPath().startsWith("/api/v4/GetUserRelation2?")) {
                    relations.add(request);
                    // The one-second body delay keeps the relation call in flight long enough for
                    // the back key to reach the loading dialog.
                    return new MockResponse().setBody("{\"o\":\"0\",\"a\":\"0\",\"d\":3}").setBodyDelay(1, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class,
                    intent(ChatFriendPickAcitivity.class).putExtra("INTENT_KEY_MSG_TYPE", 2)).setup().get();
            ListView list = activity.findViewById(R.id.myAttentionListView);
            // One follow plus the list's added views; a count above 1 means Bob's row has arrived.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            View bob = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);

            bob.findViewById(R.id.songLayout).performClick();
            // Waits for the relation call to reach the server, so that the back key comes while
            // the reply is still delayed.
            ScreenTestSupport.until(() -> relations.size() == 1);
            // After the tap, the loading dialog is the newest dialog Robolectric has recorded.
            android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Back is sent as a key-down straight to the dialog, so the dialog's own key handling
            // decides what is cancelled.
            loading.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            // Runs the main looper for two seconds of wall time, longer than the one-second delay,
            // so a late reply or a repeated ask would have been handled and counted before the
            // check.
            long end = System.nanoTime() + 2_000_000_000L;
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, relations.size());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The strings of a packed chat message, each after its little-endian byte count. */
    private static ArrayList<String> packedStrings(okhttp3.mockwebserver.RecordedRequest request) {
        // ServerStandIn.sentBytes gives the raw request body; little-endian order makes getInt
        // read each count as it was packed, so "1001" is stored as 04 00 00 00 followed by its
        // four characters.
        java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(request)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        ArrayList<String> parts = new ArrayList<>();
        // Stops when fewer than 4 bytes remain, so a trailing stub too short to hold a count is
        // ignored; a count larger than what is left makes get throw BufferUnderflowException.
        while (body.remaining() >= 4) {
            byte[] part = new byte[body.getInt()];
            body.get(part);
            // Each part is decoded as UTF-8, so a multi-byte character counts as several bytes in
            // its length.
            parts.add(new String(part, java.nio.charset.StandardCharsets.UTF_8));
        }
        return parts;
    }

    @Test
    public void sharingASongToAFriendSendsTheSongAndTheWordsThenOpensTheChat() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each path is paired with the body that answers it, and every request is added to seen
        // for the checks at the end.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetUserAttentionList3?userId=1001&page=1",
                "{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Amy\",\"i3\":\"2001\"},{\"i2\":\"Bob\",\"i3\":\"2002\"}]}",
                "/api/v4/GetUserRelation2?", "{\"o\":\"0\",\"a\":\"0\",\"d\":3}", "/servlet/v3/AddChartMessage3", "{\"o\":0,\"id\":\"77\"}");
        // The song handed to the share flow; its name and id are later read back out of the
        // encrypted song message.
        app.order.SongFileInfo song = new app.order.SongFileInfo();
        song.setFileName("Hello");
        song.setSongId("s9");
        song.setMp3Url("http://songs.example/h.mp3");
        try {
            // shareSong set to true together with songInfo puts the pick screen into share mode,
            // where tapping a follow brings up a share dialog that must be confirmed before the
            // chat opens.
            ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class, intent(ChatFriendPickAcitivity.class)
                    .putExtra("INTENT_KEY_MSG_TYPE", 2).putExtra("shareSong", true).putExtra("songInfo", song)).setup().get();
            ListView list = activity.findViewById(R.id.myAttentionListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            rows.getView(1, null, list).findViewById(R.id.songLayout).performClick();
            // The newest dialog may be a loading dialog at first, so the wait also requires the
            // share dialog's ensure button.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn) != null);
            android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The song name is shown with a "[音乐]" prefix, and the receiver is the tapped follow.
            assertEquals("[音乐]Hello", ((TextView) share.findViewById(R.id.song_name_tv)).getText().toString());
            assertEquals("Bob", ((TextView) share.findViewById(R.id.user_name_tv)).getText().toString());
            ((EditText) share.findViewById(R.id.word_editText)).setText("listen");
            // Confirming sends two messages, first the song and then the typed words, before the
            // chat opens.
            share.findViewById(R.id.ensure_btn).performClick();

            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(MsgContentActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("2002", chat.getStringExtra("recUserId"));
            // Keeps only the AddChartMessage3 requests, in the order the server saw them.
            java.util.List<okhttp3.mockwebserver.RecordedRequest> sent = seen.stream()
                    .filter(r -> r.getPath().equals("/servlet/v3/AddChartMessage3")).collect(java.util.stream.Collectors.toList());
            assertEquals(2, sent.size());
            ArrayList<String> songParts = packedStrings(sent.get(0));
            // The first five parts of the song message are 1001, 2002, "5", 2002 and "1"; the
            // words message differs in its third part, which is "1" instead of "5".
            assertEquals(java.util.Arrays.asList("1001", "2002", "5", "2002", "1"), songParts.subList(0, 5));
            // The sixth part is hex text; BigInteger turns it into bytes, which are decrypted and
            // read as UTF-8 JSON holding the shared song.
            JSONObject shared = new JSONObject(new String(com.welrafen.kcrypt.KCryptor.decrypt(new java.math.BigInteger(songParts.get(5), 16).toByteArray()), "UTF-8"));
            assertEquals("Hello", shared.getString("songName"));
            assertEquals("s9", shared.getString("recordingId"));
            // The words message holds exactly six parts, the last of them the typed "listen".
            assertEquals(java.util.Arrays.asList("1001", "2002", "1", "2002", "1", "listen"), packedStrings(sent.get(1)));
        } finally {
            // The static share flag outlives the screen, so it is put back to false before later
            // pick-screen tests run.
            ChatFriendPickAcitivity.shareSongMode = false;
            ServerStandIn.stop(server);
            // Clearing ChatManager's static instance drops the chats and listeners this screen set
            // up.
            ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void chatListShowsTheConversationsOfTheFetchedMessages() throws Exception {
        // Switches on the application's servicesEnabled flag for this test; PushMessageService is
        // stopped again in the finally.
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Only the message fetch for user 1001 is answered, and every other path gets 404;
                // in the reply, Bob's message is ten minutes older than Cid's.
                if (request.getPath().startsWith("/GetChatMessageByUserId?userId=1001&lastId=")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"chartList\":["
                            + "{\"user_id\":\"2002\",\"nick_name\":\"Bob\",\"message_type\":\"0\",\"type\":\"1\",\"content\":\"hi\",\"create_time\":\"2026-12-15 05:00:00\",\"id\":\"11\"},"
                            + "{\"user_id\":\"3003\",\"nick_name\":\"Cid\",\"message_type\":\"0\",\"type\":\"1\",\"content\":\"yo\",\"create_time\":\"2026-12-15 05:10:00\",\"id\":\"12\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class,
                    intent(ChatListActivity.class).putExtra("INTENT_KEY_MSG_TYPE", 1)).setup().get();
            ListView list = activity.findViewById(R.id.lvMsg);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            assertEquals(2, list.getAdapter().getCount());
            // Cid, the newer conversation, is expected first and Bob second, so the list is
            // ordered newest first.
            assertEquals("Cid", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_item_name)).getText().toString());
            assertEquals("Bob", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat_item_name)).getText().toString());
        } finally {
            app.config.PushMessageService.stop();
            ServerStandIn.stop(server);
            ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The chat poll then listens on the chat host's port 5000 (the code's own port); each frame is an 8-character length, then the encoded reply. */
    @Test
    public void chatListShowsTheConversationsPushedOnTheMessageStream() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // Cleared before the test as well as after it, so no ChatManager left by an earlier test
        // answers with its own chats.
        ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        MockWebServer chat = new MockWebServer();
        // The fixed port must be free on the machine running the test, or start throws.
        chat.start(5000);
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The HTTP fetch returns no messages, so every row must come from the stream.
        ServerStandIn.answerByPath(server, seen, "/GetChatMessageByUserId?", "{\"o\":\"0\",\"chartList\":[]}");
        // The reply is URL-encoded, and the frame's length is taken from the encoded text.
        String payload = java.net.URLEncoder.encode("{\"o\":\"0\",\"b\":["
                + "{\"b1\":\"2002\",\"b3\":\"Bob\",\"b4\":\"0\",\"b5\":\"1\",\"b6\":\"hi\",\"b7\":\"2026-12-15 05:00:00\",\"b9\":\"21\"},"
                + "{\"b1\":\"3003\",\"b3\":\"Cid\",\"b4\":\"0\",\"b5\":\"1\",\"b6\":\"yo\",\"b7\":\"2026-12-15 05:10:00\",\"b9\":\"22\"}]}", "UTF-8");
        // The length is right-aligned in 8 characters with the spaces turned into '&', so a
        // payload of 345 characters is preceded by "&&&&&345".
        ServerStandIn.answerByPath(chat, seen, "/api/v4/GetChartMessageList?", String.format("%8d", payload.length()).replace(' ', '&') + payload);
        java.util.List<String> hosts = new ArrayList<>();
        // Every host stays as the router has it except the chat host, which points at the chat
        // server; the list is built in ServerUrl.values() order and handed to setUrls.
        for (app.net.ServerUrl url : app.net.ServerUrl.values()) {
            hosts.add(url == app.net.ServerUrl.URL_HEAD_CHAT ? "http://" + chat.getHostName() : app.net.ApiUrlRouter.getInstance().getUrl(url));
        }
        app.net.ApiUrlRouter.getInstance().setUrls(hosts);
        try {
            ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class,
                    intent(ChatListActivity.class).putExtra("INTENT_KEY_MSG_TYPE", 1)).setup().get();
            ListView list = activity.findViewById(R.id.lvMsg);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            String asked = ServerStandIn.first(seen, "/api/v4/GetChartMessageList?").getRequestUrl().toString();
            // The chat host was given without a port, yet the asked URL must name 5000 and ask for
            // user 1001 from last_id 0.
            assertTrue(asked, asked.startsWith("http://" + chat.getHostName() + ":5000/api/v4/GetChartMessageList?") && asked.contains("&user_id=1001&last_id=0&"));
            assertEquals(2, list.getAdapter().getCount());
            // Same order as in the fetched case: the newer Cid first, then Bob.
            assertEquals("Cid", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_item_name)).getText().toString());
            assertEquals("Bob", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat_item_name)).getText().toString());
        } finally {
            app.config.PushMessageService.stop();
            // The chat server was started directly rather than through ServerStandIn, so it is
            // shut down on its own.
            chat.shutdown();
            ServerStandIn.stop(server);
            ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void chatListOpenedWithTheFamilyCreatesItsGroupChatAndListsIt() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null); // no chats or listener of earlier screens
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Group creation and the message fetch are answered; the fetch brings no chats, so the
        // family group is the only row.
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/CreateChartGroup", "{\"o\":\"0\"}",
                "/GetChatMessageByUserId?", "{\"o\":\"0\",\"chartList\":[]}");
        // The family the chat list is opened with: key 77 becomes familyId in the creation
        // request, and sender "Rockers" becomes the row's name.
        app.emoji.entity.MessageItem family = new app.emoji.entity.MessageItem();
        family.setKey("77");
        family.setSender("Rockers");
        family.setType(3);
        try {
            // Loaded before the screen, as an earlier screen leaves it: a first load that ends after the group is added replaces the list that holds it.
            app.chat.ChatManager.getInstance().initChats("1001");
            // A bare Activity acts as the caller, so the intent that startChatList fires can be
            // read from its shadow.
            Activity community = Robolectric.buildActivity(Activity.class).setup().get();
            ChatListActivity.startChatList(community, 2, family, 12);
            // The chat list is built from exactly the intent startChatList fired, so its extras
            // are whatever that method puts.
            ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class, shadowOf(community).getNextStartedActivity()).setup().get();
            ListView list = activity.findViewById(R.id.lvMsg);
            // Exactly one row is expected: the group created for the family.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            // ServerStandIn.sent gives the form body of the first CreateChartGroup request.
            assertEquals("userId=1001&familyId=77", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/CreateChartGroup")));
            assertEquals("Rockers", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_item_name)).getText().toString());
        } finally {
            app.config.PushMessageService.stop();
            ServerStandIn.stop(server);
            ReflectionHelpers.setStaticField(app.chat.ChatManager.class, "instance", null);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void chatListSearchBoxOpensTheFriendSearch() {
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class,
                intent(ChatListActivity.class).putExtra("INTENT_KEY_MSG_TYPE", 1)).setup().get();

        activity.findViewById(R.id.query_layout).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFindFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("INTENT_KEY_MSG_TYPE", 0));
    }

    @Test
    public void groupInfoShowsTheRepliedMembersAndSendsTheFlippedMessageSetting() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The replies are queued, so they answer requests in the order they arrive: the member
            // list first, then the settings save.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"f\":0,\"g\":1,\"a\":["
                    + "{\"a1\":\"2002\",\"a2\":\"Ann\"},{\"a1\":\"2003\",\"a2\":\"Bob\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            // familyMemberNum 12 is shown as the member count inside full-width brackets.
            GroupChatInfoActivity activity = Robolectric.buildActivity(GroupChatInfoActivity.class, intent(GroupChatInfoActivity.class)
                    .putExtra("familyId", "77").putExtra("userId", "1001").putExtra("familyMemberNum", 12)).setup().get();
            android.widget.GridView grid = activity.findViewById(R.id.family_member_gridview);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            // takeRequest returns requests in arrival order, so the first one is the member list.
            assertEquals("/api/v4/GetFamilyUserList", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals("（12）", ((TextView) activity.findViewById(R.id.member_count_tv)).getText().toString());
            // Two members in the reply make two grid cells, and cell 1 is Bob.
            assertEquals(2, grid.getAdapter().getCount());
            View row = grid.getAdapter().getView(1, null, grid);
            assertEquals("Bob", ((TextView) row.findViewById(R.id.member_name)).getText().toString());

            // The shield switch flips the receive flag: the reply's f of 0 goes out as
            // reciveMsg=1, while its g of 1 is kept as pushMsg=1.
            activity.findViewById(R.id.shieldMsgBtn).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            okhttp3.mockwebserver.RecordedRequest save = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/v3/SetFamilyUserMessageStatus", save.getPath());
            assertEquals("userId=1001&familyId=77&reciveMsg=1&pushMsg=1", ServerStandIn.sent(save));
            // The success toast is read from the tips_msg text of its custom view.
            assertEquals("修改屏蔽设置成功！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** Each message switch of the group chat info shows beside the words that say what it switches; the alerts switch sends its flipped flag. */
    @Test
    public void groupInfoSwitchesStandBesideTheirWords() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"f\":0,\"g\":1,\"a\":[{\"a1\":\"2002\",\"a2\":\"Ann\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            // The controller is kept so that the screen can be destroyed at the end of the test.
            org.robolectric.android.controller.ActivityController<GroupChatInfoActivity> screen = Robolectric.buildActivity(
                    GroupChatInfoActivity.class, intent(GroupChatInfoActivity.class).putExtra("familyId", "77").putExtra("userId", "1001")).setup();
            GroupChatInfoActivity activity = screen.get();
            ScreenTestSupport.until(() -> ((android.widget.GridView) activity.findViewById(R.id.family_member_gridview)).getAdapter() != null);
            // Idles the main looper so the switches' state and layout are settled before the words
            // beside them are read.
            shadowOf(Looper.getMainLooper()).idle();
            // wordsBesideSwitch reads the text laid out next to a switch; each switch must sit
            // beside the string for what it controls.
            assertEquals(activity.getString(R.string.block_group_messages), ScreenTestSupport.wordsBesideSwitch(activity.findViewById(R.id.shieldMsgBtn)));
            assertEquals(activity.getString(R.string.no_message_alerts), ScreenTestSupport.wordsBesideSwitch(activity.findViewById(R.id.noTipsBtn)));

            // Consumes the member-list request so that the next takeRequest gets the save.
            server.takeRequest(5, TimeUnit.SECONDS);
            // The alerts switch flips the push flag instead: f of 0 stays reciveMsg=0, and g of 1
            // goes out as pushMsg=0.
            activity.findViewById(R.id.noTipsBtn).performClick();
            // Waits for the second request to reach the server before taking it.
            ScreenTestSupport.until(() -> server.getRequestCount() == 2);
            assertEquals("userId=1001&familyId=77&reciveMsg=0&pushMsg=0", ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)));
            // Destroys the screen within the test through the kept controller.
            screen.destroy();
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** The chat is the room's private chat, whose partner state comes from the live engine that no room started past its licence check. */
    @Test
    public void messageScreenStopsWithoutTheRoomEngine() {
        Intent intent = intent(MsgContentActivity.class).putExtra("showAudio", false).putExtra("loginName", "Me")
                .putExtra("recUserId", "2002").putExtra("recUserHeadUrl", "").putExtra("recUserName", "Bob");
        // setup runs the screen from create through resume, so a failure during startup comes out
        // of setup and assertThrows catches it.
        IllegalStateException stop = assertThrows(IllegalStateException.class,
                () -> Robolectric.buildActivity(MsgContentActivity.class, intent).setup());
        // Only the start of the message is fixed; the rest may vary.
        assertTrue(stop.getMessage().startsWith("no OkeLive instance"));
    }

    /** The native tag reader has no library here: it reads no tag, as for a file without one. */
    @Implements(ID3v2.class)
    public static class UntaggedFileShadow {
        /**
         * Any path opens as -1, so the loader finds no tag, and the names the test checks can only
         * come from the file name.
         */
        @Implementation
        protected int open(String path) {
            return -1;
        }

        /**
         * Nothing was opened, so close has nothing to release.
         */
        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = UntaggedFileShadow.class)
    public void localSongPickReturnsTheChosenSong() throws Exception {
        // The folder the song loader scans is read from its private localSongDir field, so the
        // test file lands where the screen looks.
        String dir = ReflectionHelpers.getField(LocalSongLoader.getInstance(), "localSongDir");
        // The name "Adele - Hello.mp3" splits at " - " into singer Adele and song Hello, as the
        // row checks below expect.
        File song = new File(dir, "Adele - Hello.mp3");
        song.getParentFile().mkdirs();
        // Sixteen zero bytes: the content is never parsed, since the shadow reports no tag.
        Files.write(song.toPath(), new byte[16]);
        try {
            ChatSendLocalSongActivity activity = Robolectric.buildActivity(ChatSendLocalSongActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.song_list_layout);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Hello", ((TextView) row.findViewById(R.id.song_name_tv)).getText().toString());
            assertEquals("Adele", ((TextView) row.findViewById(R.id.singer_name_tv)).getText().toString());
            // Selecting must finish the screen with RESULT_OK and put the song as JSON in the
            // songInfo extra.
            row.findViewById(R.id.select_btn).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            JSONObject picked = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("songInfo"));
            // The song's id is its file name, extension included.
            assertEquals("Adele - Hello.mp3", picked.getString("songId"));
            assertEquals("Hello", picked.getString("songName"));
            assertEquals("Adele", picked.getString("singerName"));
        } finally {
            // Removes the file so that the folder holds no leftover song.
            song.delete();
        }
    }

    /** A pack's zip as the server hands it: one emoticon in the pack's folder. */
    private static MockResponse packZip(String id) throws Exception {
        // Builds the zip in memory with a single 64-byte entry under id + "/smile.png", so
        // unpacking it creates the pack's folder holding one file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream, which writes the zip's central directory
        // before the bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(id + "/smile.png"));
            zip.write(new byte[64]);
            zip.closeEntry();
        }
        return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
    }

    /**
     * Hands the pack to EmojiManager.saveEmoji for the user and then clears the current user; the
     * pack tests call it from their finally blocks.
     */
    private static void forgetPack(String userId, String id) {
        EmojiManager.getInstance().saveEmoji(userId, id);
        AccountDbManager.getInstance().setCurrentUserId(null);
    }

    @Test
    public void packListBuysAndInstallsTheTappedPack() throws Exception {
        // A fresh EmojiManager keeps packs cached by earlier tests from showing as downloaded.
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The list reply's h field is this server's own base URL, so the pack files named in
            // a4 are fetched from it, as the request for /p1.zip shows.
            String base = server.url("/").toString();
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"np\":0,\"h\":\"" + base + "\",\"a\":["
                    + "{\"a2\":\"meow\",\"a3\":\"Cats\",\"a4\":\"p1.zip\",\"a11\":1,\"a14\":\"p1\"},"
                    + "{\"a2\":\"woof\",\"a3\":\"Dogs\",\"a4\":\"p2.zip\",\"a11\":1,\"a14\":\"p2\"}]}"));
            // The queued replies, in order: the pack list, the buy reply, then the zip for p1.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            server.enqueue(packZip("p1"));
            EmoticonsActivity activity = Robolectric.buildActivity(EmoticonsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.emoji_list_lv);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertEquals("/servlet/v3/GetEmoticonList?userId=1001&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // Two packs plus one footer row.
            assertEquals(2 + 1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Cats", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
            // A pack that is not yet cached shows "下载" on its button.
            assertEquals("下载", ((Button) row.findViewById(R.id.downloadBtn)).getText().toString());

            // Tapping the row posts the buy for p1, then fetches and unpacks p1.zip.
            row.findViewById(R.id.download_layout).performClick();
            File emoticon = new File(CacheKeys.getEmojiDir(), "p1/smile.png");
            // Waits for both the unpacked file and the cache entry, since either one may come
            // last.
            ScreenTestSupport.until(() -> emoticon.exists() && EmojiManager.getInstance().isCached("1001", "p1"));
            assertEquals("userId=1001&emojiId=p1", ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)));
            assertEquals("/p1.zip", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertTrue(emoticon.exists());
            // The row is inflated again to read the label after the cache changed; the earlier
            // view is not rebound.
            row = list.getAdapter().getView(0, null, list);
            assertEquals("已下载", ((Button) row.findViewById(R.id.downloadBtn)).getText().toString());
            // The downloaded archive must not be left in the emoji folder after unpacking.
            assertFalse(new File(CacheKeys.getEmojiDir(), "p1.zip").exists());

            // The top-right area opens the screen that lists installed packs.
            activity.findViewById(R.id.topRightLayout).performClick();
            assertEquals(EmoticonsSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ServerStandIn.stop(server);
            forgetPack("1001", "p1");
        }
    }

    @Test
    public void packListIgnoresATapOnTheFooterRow() throws Exception {
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"np\":0,\"h\":\"" + server.url("/")
                    + "\",\"a\":[{\"a3\":\"Cats\",\"a4\":\"p1.zip\",\"a14\":\"p1\"}]}"));
            EmoticonsActivity activity = Robolectric.buildActivity(EmoticonsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.emoji_list_lv);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // With one pack, position 1 is the footer; tapping it with a null view must start
            // nothing.
            list.performItemClick(null, 1, 0);
            org.junit.Assert.assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void packListShowsTheServersRefusalOfAPackAndFetchesNothing() throws Exception {
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The list answers with both packs, and the buy is refused with o set to 1 and the message
        // in m.
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetEmoticonList", "{\"o\":0,\"np\":0,\"h\":\"" + server.url("/") + "\",\"a\":["
                + "{\"a3\":\"Cats\",\"a4\":\"p1.zip\",\"a14\":\"p1\"},{\"a3\":\"Dogs\",\"a4\":\"p2.zip\",\"a14\":\"p2\"}]}",
                "/servlet/v3/BuyEmojiServlet", "{\"o\":1,\"m\":\"Pack withdrawn\"}");
        try {
            EmoticonsActivity activity = Robolectric.buildActivity(EmoticonsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.emoji_list_lv);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // Row 1 is Dogs, whose id is p2.
            list.getAdapter().getView(1, null, list).findViewById(R.id.download_layout).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Pack withdrawn", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            assertEquals("userId=1001&emojiId=p2", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/BuyEmojiServlet")));
            // first returns null when no request matched, so no zip was asked for.
            org.junit.Assert.assertNull(ServerStandIn.first(seen, "/p2.zip"));
            assertFalse(EmojiManager.getInstance().isCached("1001", "p2"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void aPackWhoseKeyLeavesTheEmojiFolderIsNotDownloaded() throws Exception {
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The key ../x would place the unpacked files one level above the emoji folder.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"np\":0,\"h\":\"" + server.url("/")
                    + "\",\"a\":[{\"a3\":\"Sly\",\"a4\":\"x.zip\",\"a14\":\"../x\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            EmoticonsActivity activity = Robolectric.buildActivity(EmoticonsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.emoji_list_lv);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            list.getAdapter().getView(0, null, list).findViewById(R.id.download_layout).performClick();

            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            // The failure toast is read from the custom view's tips_msg text.
            assertEquals("下载失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            // Only the list and the buy reach the server; the zip is never fetched.
            assertEquals(2, server.getRequestCount());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myPacksOpenAPackAndRemoveIt() throws Exception {
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        DownloadItem pack = new DownloadItem();
        // The pack is cached directly, as a finished download would leave it, and one emoticon
        // file is written below it.
        pack.id = "p7";
        pack.title = "Birds";
        EmojiManager.getInstance().cacheItem("1001", pack);
        File emoticon = new File(CacheKeys.getEmojiDir(), "p7/smile.png");
        emoticon.getParentFile().mkdirs();
        try {
            Files.write(emoticon.toPath(), new byte[8]);
            EmoticonsSetupActivity activity = Robolectric.buildActivity(EmoticonsSetupActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.emoji_list_lv);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Birds", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
            // An installed pack offers "移除" in place of a download.
            assertEquals("移除", ((Button) row.findViewById(R.id.downloadBtn)).getText().toString());

            // Tapping the row itself opens the detail screen, with the pack passed as the
            // emojiListInfo extra.
            list.performItemClick(row, 0, 0);
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(EmoticonsDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("p7", ((DownloadItem) detail.getSerializableExtra("emojiListInfo")).id);

            // The button removes the pack: the cache entry and the files go, and with no packs
            // left the list is hidden and the empty text shows.
            row.findViewById(R.id.download_layout).performClick();
            assertFalse(EmojiManager.getInstance().isCached("1001", "p7"));
            assertFalse(emoticon.exists());
            assertEquals(View.GONE, list.getVisibility());
            assertEquals("快去下载表情包吧！", ((TextView) activity.findViewById(R.id.errorTV)).getText().toString());
        } finally {
            forgetPack("1001", "p7");
        }
    }

    @Test
    public void packDetailShowsThePackAndDownloadsIt() throws Exception {
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // In the detail reply, a is shown as the header title, b is the zip URL on this
            // server, d fills charcter_tv, and e names the two emoticons.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":\"Cats and kittens\",\"b\":\"" + server.url("/p3.zip")
                    + "\",\"c\":\"\",\"d\":\"cats in 2 moods\",\"f\":\"file:///none/\",\"e\":[\"happy.png\",\"sad.png\"]}"));
            // The queue order is the detail, then the buy, then the zip.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            server.enqueue(packZip("p3"));
            DownloadItem pack = new DownloadItem();
            pack.id = "p3";
            pack.title = "Cats";
            Intent intent = intent(EmoticonsDetailActivity.class).putExtra("emojiListInfo", pack);
            EmoticonsDetailActivity activity = Robolectric.buildActivity(EmoticonsDetailActivity.class, intent).setup().get();
            RecyclerView grid = activity.findViewById(R.id.emoticons_rv);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            assertEquals("/servlet/v3/GetEmojiDetail?emojiId=p3", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // One header item plus the two emoticons named in e.
            assertEquals(1 + 2, grid.getAdapter().getItemCount());
            assertEquals("Cats", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            // Child 0 of the grid is the header holding the title, the text and the download
            // button.
            assertEquals("Cats and kittens", ((TextView) grid.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
            Button download = grid.getChildAt(0).findViewById(R.id.downloadBtn);
            assertEquals("cats in 2 moods", ((TextView) grid.getChildAt(0).findViewById(R.id.charcter_tv)).getText().toString());
            assertEquals("下载", download.getText().toString());

            download.performClick();
            File emoticon = new File(CacheKeys.getEmojiDir(), "p3/smile.png");
            // Waits for both the unpacked file and the button's label change, since the label
            // updates after the download.
            ScreenTestSupport.until(() -> emoticon.exists() && "已下载".contentEquals(download.getText()));
            assertEquals("userId=1001&emojiId=p3", ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)));
            assertEquals("/p3.zip", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertTrue(EmojiManager.getInstance().isCached("1001", "p3"));
            assertEquals("已下载", download.getText().toString());
        } finally {
            ServerStandIn.stop(server);
            forgetPack("1001", "p3");
        }
    }

    /**
     * Builds a picture message from user 2002; with an hdUrl it also carries hdLength "2048",
     * which the viewer shows as 2K on the original button.
     */
    private static MessageInfo picture(String url, String hdUrl) {
        MessageInfo picture = new MessageInfo();
        picture.setName("2002");
        HashMap<Object, Object> content = new HashMap<>();
        content.put("url", url);
        if (hdUrl != null) {
            content.put("hdUrl", hdUrl);
            content.put("hdLength", "2048");
        }
        picture.setContentMap(content);
        return picture;
    }

    @Test
    public void pictureViewerPagesThePicturesAndFetchesTheOriginal() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            String hdUrl = server.url("/hd.jpg").toString();
            // The original's body is 2048 bytes, matching hdLength.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2048])));
            ArrayList<MessageInfo> images = new ArrayList<>();
            images.add(picture("a.jpg", hdUrl));
            images.add(picture("b.jpg", null));
            // Opens the viewer at position 0 of the two pictures, for chat user 2002.
            Intent intent = intent(UserChatPictureActivity.class).putExtra("images", images).putExtra("position", 0)
                    .putExtra("locationX", 10).putExtra("locationY", 20).putExtra("width", 90).putExtra("height", 90)
                    .putExtra("chatUserId", "2002");
            UserChatPictureActivity activity = Robolectric.buildActivity(UserChatPictureActivity.class, intent).setup().get();
            // The pager appears only after main-thread work that needs looper time, so each check
            // advances the main looper's clock by 100 ms.
            ScreenTestSupport.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return activity.findViewById(R.id.gallery01) != null;
            });
            TextView index = activity.findViewById(R.id.id_img_curr_index_info);
            Button original = activity.findViewById(R.id.id_hd_img_get_btn);
            // The index is shown one-based, as current over total.
            assertEquals("1/2", index.getText().toString());
            assertEquals("查看原图(2K)", original.getText().toString());

            // Fetching the original downloads hdUrl, hides the button, and saves the bytes under
            // the MD5 of the URL in user 2002's chat image path.
            original.performClick();
            assertEquals("/hd.jpg", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(View.GONE, original.getVisibility());
            assertEquals(2048, new File(AppUtils.getChatImagePath(Md5Util.stringMd5(hdUrl), "2002")).length());

            ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.gallery01)).setCurrentItem(1);
            // The second picture has no hdUrl, so the button stays hidden there.
            assertEquals("2/2", index.getText().toString());
            assertEquals(View.GONE, original.getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
