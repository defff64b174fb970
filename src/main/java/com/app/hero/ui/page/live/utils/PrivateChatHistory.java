package com.app.hero.ui.page.live.utils;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.live.LivePrivateChatActivity;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.gift2.GiftMessage;
import app.gift2.PrivateChat;
import app.live2.LiveRoomManager;
import app.util2.AppUtils;
import app.util2.TimeUtils;

public class PrivateChatHistory {
    /**
     * Captured once, when the history object is created.
     */
    private String currentUserId = AccountDbManager.getInstance().getCurrentUserId();  //当前用户id
    private final int maxMessages;  //最大记录数
    //对话框信息
    private String tipPrefix = null;   //提示语
    private ArrayList<PrivateChat> conversations = null;    //对话框信息列表, 每个聊天对象1条记录, 聊天对象id保存在songId中, 最新一条放在最前面
    private ArrayList<GiftMessage> messages = null;   //所有聊天消息, 最多保留maxMessages条

    //构造方法
    public PrivateChatHistory() {
        maxMessages = 200;
        conversations = new ArrayList<>();
    }

    //收到或发送聊天消息
    public void recordPrivateMessage(GiftMessage gift) {
        if (gift == null)
            return;

        //时间标记
        gift.setExtraTag(TimeUtils.currentHourMinute());

        //去除提示语
        String msg = gift.getMsgContent();
        if (msg != null && msg.trim().length() > 0) {
            if (tipPrefix == null || tipPrefix.trim().length() <= 0) {
                tipPrefix = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
            }

            int chatStart = msg.indexOf(tipPrefix);
            // Only a tip found after position 0 is cut, keeping just the text after it. Example:
            // "ab" + tip + "hi" becomes "hi".
            if (chatStart > 0)
                msg = msg.substring(chatStart + tipPrefix.length(), msg.length());

            gift.setMsgContent(msg);
        }

        //更新对话框信息列表
        if (conversations == null)
            conversations = new ArrayList<>();

        boolean isFound = false;
        PrivateChat songExtra = null;
        String chatWithFriendId = "0";
        Activity curActivity = ActivityStackManager.getInstance().getTopActivity();
        if (curActivity != null && curActivity instanceof LivePrivateChatActivity) {
            chatWithFriendId = ((LivePrivateChatActivity) curActivity).getRecUserId();  //用户正在私聊的聊天对象
        }
        // Peer id. When userId is the current user the message is incoming and the peer is the
        // sender; otherwise the peer is userId.
        String userId = currentUserId.equals(gift.getUserId()) ? gift.getSendUserId() : gift.getUserId();
        // Matches on songId, which holds the peer id. There is one entry per peer, so the first
        // match ends the loop.
        for (int i = conversations.size() - 1; i >= 0; i--) {
            if (conversations.get(i).getSongId().equals(userId)) {  //已存在聊天记录
                songExtra = conversations.get(i);
                // The unread count is kept in status and only grows for incoming messages.
                if (currentUserId.equals(gift.getUserId())) {  //未读数量累加
                    songExtra.setStatus(conversations.get(i).getStatus() + 1);
                }
                songExtra.setSingerName(gift.getMsgContent());  //最新消息
                songExtra.setLyricUrl(TimeUtils.currentHourMinute());  //时间戳
                // If this peer's chat screen is on top, the unread count resets to 0.
                if (songExtra.getSongId() != null && songExtra.getSongId().equals(chatWithFriendId)) {  //用户在聊天界面, 未读数量清0
                    songExtra.setStatus(0);
                }

                // Moved to index 0 so the list stays newest-first.
                if (i != 0) {  //放到最前面
                    conversations.remove(i);
                    conversations.add(0, songExtra);
                }
                isFound = true;
                break;
            }
        }
        if (!isFound) {  //没有聊天记录
            // May return null. Then no conversation entry is added, but the message is still
            // stored below.
            songExtra = LiveRoomManager.getInstance().buildPeerInfo(gift);
            if (songExtra != null) {
                if (currentUserId.equals(gift.getUserId())) {  //未读数量累加
                    songExtra.setStatus(songExtra.getStatus() + 1);
                }
                songExtra.setSingerName(gift.getMsgContent());  //最新消息
                songExtra.setLyricUrl(TimeUtils.currentHourMinute());  //时间戳
                if (songExtra.getSongId() != null && songExtra.getSongId().equals(chatWithFriendId)) {  //用户在聊天界面, 未读数量清0
                    songExtra.setStatus(0);
                }

                conversations.add(0, songExtra);
            }
        }

        //记录消息内容
        if (messages == null)
            messages = new ArrayList<>();
        messages.add(gift);
        // One add and at most one removal per call, so the list never exceeds maxMessages (200).
        if (messages.size() > maxMessages)
            messages.remove(0);
    }

    //    getter
    public ArrayList<PrivateChat> getConversations() {
        return conversations;
    }
}
