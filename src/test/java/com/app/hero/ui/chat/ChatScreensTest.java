package com.app.hero.ui.chat;

import org.robolectric.annotation.Implements;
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

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void forgetTheLastScreenStart() {
        ScreenTestSupport.allowNextStart();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void findFriendRefusesABlankSearch() {
        ChatFindFriendActivity activity = Robolectric.buildActivity(ChatFindFriendActivity.class,
                intent(ChatFindFriendActivity.class).putExtra("INTENT_KEY_MSG_TYPE", 1)).setup().get();

        EditText query = activity.findViewById(R.id.queryEdit);
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        assertEquals(activity.getString(R.string.please_enter_search_content), tip.getText().toString());
    }

    @Test
    public void friendPickOpensTheSearchWithItsMessageType() {
        ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class,
                intent(ChatFriendPickAcitivity.class).putExtra("INTENT_KEY_MSG_TYPE", 2)).setup().get();

        activity.findViewById(R.id.topRightLayout).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFindFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("INTENT_KEY_MSG_TYPE", 0));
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
    public void groupInfoShowsTheMemberCount() {
        GroupChatInfoActivity activity = Robolectric.buildActivity(GroupChatInfoActivity.class,
                intent(GroupChatInfoActivity.class).putExtra("familyId", "f1").putExtra("familyMemberNum", 12)).setup().get();

        assertEquals("（12）", ((TextView) activity.findViewById(R.id.member_count_tv)).getText().toString());
    }

    /** The chat is the room's private chat, whose partner state comes from the live engine that no room started past its licence check. */
    @Test
    public void messageScreenStopsWithoutTheRoomEngine() {
        Intent intent = intent(MsgContentActivity.class).putExtra("showAudio", false).putExtra("loginName", "Me")
                .putExtra("recUserId", "2002").putExtra("recUserHeadUrl", "").putExtra("recUserName", "Bob");
        IllegalStateException stop = assertThrows(IllegalStateException.class,
                () -> Robolectric.buildActivity(MsgContentActivity.class, intent).setup());
        assertTrue(stop.getMessage().startsWith("no OkeLive instance"));
    }

    /** The native tag reader has no library here: it reads no tag, as for a file without one. */
    @Implements(ID3v2.class)
    public static class UntaggedFileShadow {
        @Implementation
        protected int open(String path) {
            return -1;
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = UntaggedFileShadow.class)
    public void localSongPickReturnsTheChosenSong() throws Exception {
        String dir = ReflectionHelpers.getField(LocalSongLoader.getInstance(), "localSongDir");
        File song = new File(dir, "Adele - Hello.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[16]);
        try {
            ChatSendLocalSongActivity activity = Robolectric.buildActivity(ChatSendLocalSongActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.song_list_layout);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Hello", ((TextView) row.findViewById(R.id.song_name_tv)).getText().toString());
            assertEquals("Adele", ((TextView) row.findViewById(R.id.singer_name_tv)).getText().toString());
            row.findViewById(R.id.select_btn).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            JSONObject picked = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("songInfo"));
            assertEquals("Adele - Hello.mp3", picked.getString("songId"));
            assertEquals("Hello", picked.getString("songName"));
            assertEquals("Adele", picked.getString("singerName"));
        } finally {
            song.delete();
        }
    }
}
