/*
 * Drives the ChatManager singleton with pushed MessageInfo lists and checks the chat items it
 * builds, the sort order, and what the message stores hold after deletion. Each test enables
 * services, sets the current user and calls releaseInstance before getInstance, so it starts from
 * a fresh manager for that user. The After hook clears the user again.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.db.ChatMessageStore;
import app.chat.db.GroupChatDao;
import app.download2.AccountDbManager;
import app.emoji.entity.MessageInfo;
import app.emoji.entity.MessageItem;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    /**
     * Builds a one-message list from sender 42 with the message id in remark. The last digit of
     * msgId becomes the second of the time, so 1001 lands at second 1 and 1002 at second 2. The
     * list is mutable so a test can change the item before pushing.
     */
    private static ArrayList<MessageInfo> msg(String msgId, int type, String text) {
        MessageInfo m = new MessageInfo();
        m.setName("42");
        m.setRemark(msgId);
        m.setCount(1);
        m.setType(type);
        m.setContent(text);
        m.setTime("2026-12-14 20:00:0" + msgId.charAt(msgId.length() - 1));
        return new ArrayList<>(Collections.singletonList(m));
    }

    @After
    public void signOut() {
        AccountDbManager.getInstance().setCurrentUserId(null);
    }

    @Test
    public void pushedMessagesOpenAChatCountUnreadAndSkipRepeats() {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().setCurrentUserId("1001");
        ChatManager.releaseInstance();
        ChatManager manager = ChatManager.getInstance();
        manager.pushMsg(msg("1001", 1, "hi"));
        MessageItem chat = manager.findChatById("42");
        assertNotNull(chat);
        assertEquals(1, chat.getIndex());
        assertEquals("hi", chat.getTitle());

        // Pushing the same remark again must not count twice: the index stays 1 and the title is
        // unchanged.
        manager.pushMsg(msg("1001", 1, "hi"));
        assertEquals(1, manager.findChatById("42").getIndex());
        assertEquals("hi", manager.findChatById("42").getTitle());

        // A new id with type 4 raises the unread index to 2 and shows a fixed placeholder title
        // instead of its content.
        manager.pushMsg(msg("1002", 4, "ignored"));
        assertEquals(2, manager.findChatById("42").getIndex());
        assertEquals("[图片]", manager.findChatById("42").getTitle());
    }

    @Test
    public void chatsSharingATimeSortNewestFirst() {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().setCurrentUserId("2001");
        ChatManager.releaseInstance();
        ChatManager manager = ChatManager.getInstance();
        // 64 chats whose last messages came at one of three seconds, in the order the list holds them
        String seconds = "0022000021122120122011111211002011021001222210122110020111012100";
        ArrayList<MessageInfo> pushed = new ArrayList<>();
        // Walks the string from its end, so chat 3000+i gets digit i while remarks 5000, 5001 and
        // on follow push order. Adding 1 to each digit's char turns digit d into second d+1, so
        // '0' gives second 1.
        for (int i = seconds.length() - 1; i >= 0; i--) {
            MessageInfo m = new MessageInfo();
            m.setName(String.valueOf(3000 + i));
            m.setRemark(String.valueOf(5000 + pushed.size()));
            m.setCount(1);
            m.setType(1);
            m.setContent("hi");
            m.setTime("2026-12-14 20:00:0" + (char) (seconds.charAt(i) + 1));
            pushed.add(m);
        }
        manager.pushMsg(pushed);

        // All 64 chats must come back with non-increasing sort keys, so chats that tie on the
        // second still have to keep that order.
        ArrayList<MessageItem> sorted = manager.getSortedChatList("2001", 1);
        assertEquals(64, sorted.size());
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getSortKey().compareTo(sorted.get(i).getSortKey()) >= 0);
        }
    }

    @Test
    public void deletingPrivateChatsDropsTheirMessages() {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().setCurrentUserId("1001");
        ChatManager.releaseInstance();
        ChatManager manager = ChatManager.getInstance();
        manager.pushMsg(msg("1001", 1, "hi"));
        // getChatsBefore returns non-null while the private chat with 42 has stored messages, and
        // the test expects null once deleteChats has removed them.
        assertNotNull(new ChatMessageStore().getChatsBefore("1001", "42", 0));

        manager.deleteChats("1001", 1);
        assertNull(new ChatMessageStore().getChatsBefore("1001", "42", 0));
    }

    @Test
    public void deletingAGroupChatDropsItsMessages() {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().setCurrentUserId("1001");
        ChatManager.releaseInstance();
        ChatManager manager = ChatManager.getInstance();
        ArrayList<MessageInfo> pushed = msg("1001", 1, "hi");
        // Count 3 and thumb g7 make this a group message, which the test expects to find in
        // GroupChatDao under g7.
        pushed.get(0).setCount(3);
        pushed.get(0).thumb = "g7";
        manager.pushMsg(pushed);
        assertNotNull(new GroupChatDao().getChatHistory("1001", "g7", 0));

        manager.deleteChat("1001", "g7", 3);
        assertNull(new GroupChatDao().getChatHistory("1001", "g7", 0));
    }
}
