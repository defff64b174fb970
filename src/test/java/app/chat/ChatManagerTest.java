package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download2.AccountDbManager;
import app.emoji.entity.MessageInfo;
import app.emoji.entity.MessageItem;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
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

        manager.pushMsg(msg("1001", 1, "hi"));
        assertEquals(1, manager.findChatById("42").getIndex());
        assertEquals("hi", manager.findChatById("42").getTitle());

        manager.pushMsg(msg("1002", 4, "ignored"));
        assertEquals(2, manager.findChatById("42").getIndex());
        assertEquals("[图片]", manager.findChatById("42").getTitle());
    }
}
