/*
 * Keeps the signed-in user's chat list and message storage in step across local stores, a push
 * service and a remote sender, and is used through the single instance that getInstance returns.
 * The in-memory chatList is loaded from ChatRelationStore by initChats or reloadChats and then
 * patched in place by pushMsg, addChat, saveOutgoingMsg and the delete methods. Each change is
 * also written to the relation store. Messages go to GroupChatDao when the chat type is 3 and to
 * ChatMessageStore for any other type. Outgoing shares run off the UI thread through shareMsg,
 * while incoming batches arrive through pushMsg, which notifies the registered listeners after
 * each batch.
 */
package app.chat;

import android.app.Activity;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.ChatFriendPickAcitivity;
import com.app.hero.ui.chat.ChatListActivity;
import com.app.hero.ui.chat.MsgContentActivity;

import app.chat.db.ChatMessageStore;
import app.chat.db.ChatRelationStore;
import app.chat.db.GroupChatDao;
import app.config.PushMessageService;
import app.download2.AccountDbManager;
import app.download2.LoginManager;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.RawResponse;
import app.emoji.entity.MessageInfo;
import app.emoji.entity.MessageItem;
import app.emoji.entity.PagingInfo;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.message2.MessageStore;
import app.order.SongFileInfo;
import app.room.callback.StatusListener;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import api.ChatMessageSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChatManager {

    /**
     * Result codes put in Message.what by buildShareMsg and tested by onShareResult.
     */
    private final int successCode = 111;
    private final int failureCode = 222;
    /**
     * Told the outcome of a share after the background send completes; it may stay null, in which
     * case no callback is made.
     */
    public StatusListener shareCallback = null;

    /**
     * Created lazily by sendRemoteMsg or addChat the first time a remote call is needed.
     */
    private ChatMessageSync remoteClient = null;
    /**
     * In-memory copy of the user's chats, with new chats added at index 0; null until loaded and
     * set back to null by clearSession.
     */
    private ArrayList<MessageItem> chatList = null;

    private ChatRelationStore chatListStore = null;
    private GroupChatDao groupMsgStore = null;
    private ChatMessageStore personalMsgStore = null;
    /**
     * Created lazily wherever it is used; it holds the last processed message id per user and the
     * greet count.
     */
    private MessageStore countStore = null;

    /**
     * Key of the chat the user has open; pushMsg hands that chat's messages to messageListener
     * instead of raising its unread count.
     */
    private String currentChatId = null;
    /**
     * Together with started, lets initChats load only once until clearSession resets both flags.
     */
    private boolean loaded = false;
    private boolean started = false;
    /**
     * Taken only by pushMsg, so that two pushed batches are never merged into chatList at the same
     * time.
     */
    private Lock chatLock = new ReentrantLock();
    private static ChatManager instance;

    /**
     * Called after chatList has been replaced from the store, or after addChat has added a group
     * chat.
     */
    public interface ChatLoadListener {
        public void onChatsLoaded();
    }

    /**
     * Receives, in arrival order, the pushed messages that belong to the chat set by
     * setCurrentChatId.
     */
    public interface PushMessageListener {
        public void onMessagesPushed(ArrayList<MessageInfo> messages);
    }

    /**
     * Called by incChatCount and incGreetCount after they store the new count.
     */
    public interface ChatCountListener {
        public void onPushCountChanged();

        public void onGreetCountChanged();
    }

    /**
     * Called once at the end of each pushMsg batch, after all of its messages have been stored.
     */
    public interface ChatRefreshListener {
        public void onChatsUpdated();
    }

    private ChatRefreshListener refreshListener = null;
    private ChatCountListener countListener = null;
    private ChatLoadListener loadListener = null;
    private PushMessageListener messageListener = null;

    /**
     * Only creates the three stores; chatList stays null until initChats, reloadChats or a write
     * method fills it.
     */
    private ChatManager() {
        // 初始化数据存储
        personalMsgStore = new ChatMessageStore();
        chatListStore = new ChatRelationStore();
        groupMsgStore = new GroupChatDao();
    }

    /**
     * 检查消息ID是否比上次处理的消息更新
     */
    private boolean isNewerThanLast(String userId, String msgId) {
        // A missing or blank id counts as not newer, so pushMsg drops that message.
        if (msgId == null || msgId.trim().length() <= 0) {
            return false;
        }
        if (countStore == null) {
            countStore = new MessageStore();
        }
        String lastId = countStore.getMessageText(userId);
        // With no saved id yet, any id passes. Otherwise both ids are parsed as longs: saved "100"
        // rejects "100" and "99" but accepts "101".
        if (lastId != null && lastId.trim().length() > 0) {
            Long currentId = Long.parseLong(msgId);
            Long savedId = Long.parseLong(lastId);
            if (currentId <= savedId) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查消息是否已存在于本地数据库
     */
    private boolean isMsgExists(String userId, String chatId, String msgId, int chatType) {
        if (msgId == null) {
            return false;
        }
        // Type 3 checks the group store, and every other type checks the personal store.
        if (chatType == 3) {
            return groupMsgStore.hasRecentChat(userId, chatId, msgId);
        } else {
            return personalMsgStore.existsChat(userId, chatId, msgId);
        }
    }

    /**
     * 构建消息分享的Message对象
     */
    private Message buildShareMsg(String targetUserId, MessageItem chatItem, Object shareData, String textMsg, Activity activity) {
        // Runs on the background thread of shareMsg. It stores and sends the shared item, then an
        // optional text, and reports the share outcome in the returned Message.
        Message result = Message.obtain();
        String myUserId = AccountDbManager.getInstance().getCurrentUserId();
        // Type 5 share message, stamped with the current time in the same pattern that
        // getSortedChatList parses.
        MessageInfo mainMsg = new MessageInfo(myUserId, 5, targetUserId, chatItem.getKey(), true,
                TimeUtils.format2("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())),
                chatItem.getType());

        // 根据不同类型分享数据
        String recordingId = null;
        String songName = null;
        String userName = null;
        String iconUrl = null;

        // A CacheRecInfo takes the sender's own nickname and head image. A SongFileInfo supplies
        // all four values from its own fields. Any other object leaves all four null.
        if (shareData instanceof CacheRecInfo) {
            CacheRecInfo recData = (CacheRecInfo) shareData;
            songName = recData.getTitle();
            recordingId = recData.getSongId();
            userName = PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
            iconUrl = AccountDbManager.getInstance().getHeadUrl(myUserId);
        } else if (shareData instanceof SongFileInfo) {
            SongFileInfo songData = (SongFileInfo) shareData;
            songName = songData.getFileName();
            recordingId = songData.getSongId();
            iconUrl = songData.getLrcUrl();
            userName = songData.getFilePath();
        }

        // 构建分享内容
        HashMap<Object, Object> shareContent = new HashMap<Object, Object>();
        shareContent.put("recordingId", recordingId);
        shareContent.put("songIconUrl", iconUrl);
        shareContent.put("userName", userName);
        shareContent.put("songName", songName);

        mainMsg.setContentMap(shareContent);
        // The local row id returned by saveOutgoingMsg is kept as the message status, which
        // markSent and markFailed use to find the row again.
        mainMsg.setStatus(getInstance().saveOutgoingMsg(myUserId, chatItem.getKey(), chatItem.getSender(), mainMsg, chatItem.getPreview()));
        mainMsg.setRecordingId(recordingId);

        try {
            PagingInfo resp = getInstance().sendRemoteMsg(mainMsg, chatItem.getKey());
            if (resp != null) {
                // A total of 0 means the server accepted the message, and any other total is an
                // error code handled by handleSendResult.
                if (resp.getTotal() == 0) {
                    result.what = successCode;
                    markSent(mainMsg, chatItem.getType());
                } else {
                    handleSendResult(resp, mainMsg, 5, myUserId, chatItem.getKey(), chatItem.getPreview(), chatItem.getSender(), chatItem.getType());
                    // The response's url field carries the server's error text; when it is blank,
                    // a fixed failure text is used instead.
                    String errMsg = resp.getUrl();
                    result.what = failureCode;
                    if (errMsg == null || errMsg.trim().length() == 0) {
                        errMsg = "分享失败";
                    }
                    result.obj = errMsg;
                }
            } else {
                markFailed(mainMsg, chatItem.getType());
                result.what = failureCode;
                result.obj = "分享失败";
            }
        } catch (Exception e) {
            // Any exception from the send, including a network error, marks the stored row failed
            // and reports failure.
            markFailed(mainMsg, chatItem.getType());
            result.what = failureCode;
            result.obj = "分享失败";
        }

        // 发送文本消息
        if (textMsg != null && textMsg.length() != 0) {
            // Length is measured in GBK bytes, so more than 200 bytes shows a toast and the text
            // is neither stored nor sent.
            if (AppUtils.getGbkLength(textMsg) > 200) {
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
            } else {
                MessageInfo textMsgInfo = new MessageInfo(myUserId, 1, textMsg, chatItem.getKey(), true,
                        TimeUtils.format2("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())),
                        chatItem.getType());
                textMsgInfo.setStatus(getInstance().saveOutgoingMsg(myUserId, chatItem.getKey(), chatItem.getSender(), textMsgInfo, chatItem.getPreview()));
                try {
                    PagingInfo textResp = getInstance().sendRemoteMsg(textMsgInfo, chatItem.getKey());
                    if (textResp != null) {
                        if (textResp.getTotal() == 0) {
                            markSent(textMsgInfo, chatItem.getType());
                        } else {
                            markFailed(textMsgInfo, chatItem.getType());
                        }
                    } else {
                        markFailed(textMsgInfo, chatItem.getType());
                    }
                } catch (Exception ignored) { }
            }
        }
        return result;
    }

    /**
     * 处理异步任务完成回调
     */
    private void onShareResult(MessageItem chatItem, Activity activity, Message message) {
        // Runs after the background step. The loading dialog is closed even when no Message came
        // back, but in that case no callback is made and no screen is opened.
        ToastDialogHelper.dismissProgressDialog();
        if (message == null) {
            return;
        }
        if (message.what == successCode) {
            if (shareCallback != null) {
                shareCallback.onStatusChanged(true, null);
            }
        } else {
            if (shareCallback != null) {
                // The first argument is true in both branches; a failure is told apart by the
                // error text passed as the second argument.
                shareCallback.onStatusChanged(true, (String) message.obj);
            }
        }
        // Clears the share-mode flags on both picker screens and then opens the chat screen,
        // whatever the outcome.
        ChatListActivity.isSharingSong = false;
        ChatFriendPickAcitivity.shareSongMode = false;
        MsgContentActivity.start(activity, chatItem, 3);
    }

    /**
     * 处理发送失败的结果
     */
    private void handleSendResult(PagingInfo resp, MessageInfo msg, int msgType, String userId, String targetId, String content, String senderId, int chatType) {
        // Copies the code and text into a RawResponse so that LoginManager can act on
        // login-related codes first. When LoginManager handles it, the message row is left as it
        // is.
        RawResponse rawResp = new RawResponse();
        rawResp.code = resp.getTotal();
        rawResp.message = resp.getUrl();
        if (!LoginManager.getInstance().handleRequest(rawResp)) {
            // Code -3 also stores a type 0 message holding the server text into the same chat, so
            // the reason appears in the conversation. Every other code only marks the row failed.
            if (resp.getTotal() == -3) {
                markFailed(msg, chatType);
                MessageInfo errorMsg = new MessageInfo(userId, 0, resp.url, targetId, true,
                        TimeUtils.format2("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())),
                        chatType);
                errorMsg.setStatus(getInstance().saveOutgoingMsg(userId, targetId, senderId, errorMsg, content));
            } else if (resp.getTotal() == -2) {
                markFailed(msg, chatType);
            } else {
                markFailed(msg, chatType);
            }
        }
    }

    /**
     * Clears the sending flag and sets the failed flag on the stored row whose id is the message's
     * status.
     */
    private void markFailed(MessageInfo msg, int chatType) {
        msg.setSent(true);
        msg.setFlagged(false);
        getInstance().updateMsgSending(false, msg.getStatus(), chatType);
        getInstance().updateMsgFailed(true, msg.getStatus(), chatType);
    }

    /**
     * Drops the singleton, so the next getInstance builds a new manager with fresh stores and an
     * empty state.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Clears both the sending and failed flags, leaving the row as delivered.
     */
    private void markSent(MessageInfo msg, int chatType) {
        msg.setFlagged(false);
        getInstance().updateMsgSending(false, msg.getStatus(), chatType);
        getInstance().updateMsgFailed(false, msg.getStatus(), chatType);
    }

    /**
     * Changes only the cached item; setUnreadState writes the same value to the relation store.
     */
    private void updateChatUnread(String chatId, int unreadCount) {
        MessageItem chatItem = findChatById(chatId);
        if (chatItem != null) {
            chatItem.setIndex(unreadCount);
        }
    }

    /**
     * Sums each chat's index, which holds its unread count; null entries are skipped and an empty
     * or null list gives 0.
     */
    private int countUnread(ArrayList<MessageItem> chats) {
        int total = 0;
        if (chats != null && chats.size() > 0) {
            for (int i = 0; i < chats.size(); i++) {
                MessageItem chat = chats.get(i);
                if (chat != null) {
                    total += chat.getIndex();
                }
            }
        }
        return total;
    }

    /**
     * Reads the count from countStore for the signed-in user, not from preferences.
     */
    public int getStoredGreetCount() {
        if (countStore == null) {
            countStore = new MessageStore();
        }
        return countStore.getCountOf(AccountDbManager.getInstance().getCurrentUserId());
    }

    /**
     * Linear search of chatList by key; returns the first match, or null for a null id or when
     * nothing is loaded.
     */
    public MessageItem findChatById(String chatId) {
        if (chatId == null) {
            return null;
        }
        if (chatList != null && chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                MessageItem chat = chatList.get(i);
                if (chat != null && chatId.equals(chat.getKey())) {
                    return chatList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Lazily created on first use and kept until releaseInstance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Returns a sorted copy, newest first, of the non-null chats, or null when nothing is loaded.
     * As a side effect it stores the total unread count in preferences.
     */
    public ArrayList<MessageItem> getSortedChatList(String userId, int chatType) {
        ArrayList<MessageItem> sortedList = null;
        if (chatList != null && chatList.size() > 0) {
            sortedList = new ArrayList<MessageItem>();
            for (int i = 0; i < chatList.size(); i++) {
                MessageItem chat = chatList.get(i);
                if (chat != null) {
                    sortedList.add(chat);
                }
            }
        }

        int unreadCount = 0;
        if (sortedList != null && sortedList.size() > 0) {
            unreadCount = countUnread(sortedList);
        }
        // Runs even for an empty list, so the stored count becomes 0.
        saveChatCount(unreadCount);

        if (sortedList != null && sortedList.size() > 0) {
            Collections.sort(sortedList, new Comparator<MessageItem>() {
                @Override
                public int compare(MessageItem chat1, MessageItem chat2) {
                    String time1 = chat1.getSortKey();
                    String time2 = chat2.getSortKey();
                    // A blank sort key counts as time 0, which places that chat last.
                    Long t1 = (time1 != null && time1.trim().length() > 0)
                            ? Long.valueOf(TimeUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", time1))
                            : 0L;
                    Long t2 = (time2 != null && time2.trim().length() > 0)
                            ? TimeUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", time2)
                            : 0L;
                    // Descending order: for t1 = 1000 and t2 = 2000 it returns 1, which puts chat2
                    // first.
                    if (t2 > t1) {
                        return 1;
                    } else if (t2 < t1) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return sortedList;
    }

    public MessageItem findChatByMember(String userId, String memberId) {
        if (userId == null || userId.trim().length() == 0) {
            return null;
        }
        if (memberId == null || memberId.trim().length() == 0) {
            return null;
        }
        MessageItem result = null;
        // Reads the store rather than chatList. When several rows match the key, the last one wins
        // because the loop does not stop early.
        ArrayList<MessageItem> chats = chatListStore.getRelations(userId, memberId);
        if (chats != null && chats.size() > 0) {
            for (int i = 0; i < chats.size(); i++) {
                if (memberId.equals(chats.get(i).getKey())) {
                    result = chats.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Loads the chat list once per session and marks stored messages read in both stores. It does
     * nothing for a blank user id or when the list is already loaded. reloadChats does the same
     * work without the once-only check.
     */
    public void initChats(String userId) {
        if (userId != null && userId.trim().length() > 0) {
            if (!loaded && !started) {
                loaded = true;
                chatList = chatListStore.getRelationsByUser(userId);
                groupMsgStore.markChatsRead(userId);
                personalMsgStore.markChatsRead(userId);
                started = true;
                if (loadListener != null) {
                    loadListener.onChatsLoaded();
                }
            }
        }
    }

    public void startService() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId != null && userId.trim().length() > 0) {
            // The push service is started only when a user is signed in.
            PushMessageService.start();
        }
    }

    /**
     * A limit of 0 is what getMsgsByType passes for a full history.
     */
    public ArrayList<MessageInfo> getMsgs(String userId, String chatId, int limit, int chatType) {
        if (chatType == 3) {
            return groupMsgStore.getChatHistory(chatId, userId, limit);
        } else {
            return personalMsgStore.getChatsBefore(chatId, userId, limit);
        }
    }

    public ArrayList<MessageInfo> getMsgsByType(String userId, String chatId, int chatType) {
        if (chatType == 3) {
            return groupMsgStore.getChatHistory(chatId, userId, 0);
        } else {
            return personalMsgStore.getChatsBefore(chatId, userId, 0);
        }
    }

    /**
     * Merges a batch of pushed messages. Each message is filtered, stored and linked to its chat,
     * and then either counted as unread or set aside for the open chat. The whole batch runs under
     * chatLock, and an exception stops the rest of the batch, is printed, and still releases the
     * lock.
     */
    public void pushMsg(ArrayList<MessageInfo> msgs) {
        if (msgs == null || msgs.size() <= 0) {
            return;
        }

        AppLog.getInstance().logDebug("ChatList pushMsg : +" + msgs.size());
        chatLock.lock();
        try {
            String chatId = null;
            MessageInfo chatMsg = null;
            ArrayList<MessageInfo> pushList = null;
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            int newCount;

            // Loads the list when needed; an empty list is used if the user id is blank or the
            // store returns null, so chat lookups below never fail on a null list.
            if (chatList == null) {
                initChats(userId);
                if (chatList == null) {
                    chatList = new ArrayList<MessageItem>();
                }
            }

            for (int i = 0; i < msgs.size(); i++) {
                chatMsg = msgs.get(i);

                // 跳过无效或已存在的消息
                if (chatMsg == null) continue;
                // In a pushed MessageInfo, getName is the sender's chat key, getRemark the server
                // message id and getCount the chat type.
                if (isMsgExists(userId, chatMsg.getName(), chatMsg.getRemark(), chatMsg.getCount())) continue;
                if (!isNewerThanLast(userId, chatMsg.getRemark())) continue;

                // 更新最新消息ID
                if (chatMsg.getRemark() != null) {
                    if (countStore == null) {
                        countStore = new MessageStore();
                    }
                    // Saves the id before the message is stored, so a later batch that repeats
                    // this id or an older one is skipped by isNewerThanLast.
                    countStore.setLastId(AccountDbManager.getInstance().getCurrentUserId(), chatMsg.getRemark());
                    AppLog.getInstance().logDebug("********************** msgId" + chatMsg.getRemark() + "   //n*********** msgCon: " + chatMsg.getContent());
                }

                // 处理群聊和私聊
                if (chatMsg.getCount() == 3) {
                    chatId = chatMsg.thumb; // 群聊
                } else {
                    chatId = chatMsg.getName(); // 私聊
                }

                MessageItem chat = findChatById(chatId);
                if (chat != null) {
                    // 已存在会话，更新未读数
                    newCount = chat.getIndex() + 1;
                    if (chatMsg.getCount() != 3) {
                        chatListStore.updateRelationDetails(userId, chatId, chatMsg.getNickname(), chatMsg.getSummary());
                        reloadChats(userId);
                    }
                } else {
                    // 新会话
                    chat = new MessageItem(chatId, 1, chatMsg.getCount(), chatMsg.getSummary(), chatMsg.getNickname());
                    newCount = 1;
                    chatList.add(0, chat);
                    chatListStore.insertRelation(userId, chatId, chat);
                }

                // 保存消息到对应存储
                if (chatMsg.getCount() == 3) {
                    groupMsgStore.saveChat(userId, chatId, chatMsg);
                    // The status is set to the new local row id so that later send-state updates
                    // can find this row.
                    chatMsg.setStatus(groupMsgStore.getLatestChatId(userId, chatId));
                } else {
                    personalMsgStore.insertChat(userId, chatId, chatMsg);
                    chatMsg.setStatus(personalMsgStore.getLatestChatId(userId, chatId));
                }

                updateLastMsg(userId, chatId, chatMsg);

                // 会话类型由1转为2
                if (chatMsg.getCount() == 2) {
                    upgradeChatType(userId, chatId);
                }

                // 更新计数或添加到推送列表
                if (currentChatId != null && currentChatId.equals(chatId)) {
                    if (pushList == null) {
                        pushList = new ArrayList<MessageInfo>();
                    }
                    pushList.add(chatMsg);
                } else {
                    setUnreadState(userId, chatId, newCount);
                }
            }

            for (int i = 0; i < msgs.size(); i++) {
                AppLog.logChunked("ChatManger", "message    at    " + i + "        " + msgs.get(i).getContent());
            }

            // The refresh listener is called even when every message in the batch was skipped.
            if (refreshListener != null) {
                refreshListener.onChatsUpdated();
            }

            if (messageListener != null && pushList != null) {
                messageListener.onMessagesPushed(pushList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatLock.unlock();
        }
    }

    /**
     * Always replaces chatList from the store and marks messages read, then tells loadListener.
     * Any reference an earlier caller held to a chat item then points at the old list.
     */
    public void reloadChats(String userId) {
        if (userId != null && userId.trim().length() > 0) {
            loaded = true;
            chatList = chatListStore.getRelationsByUser(userId);
            groupMsgStore.markChatsRead(userId);
            personalMsgStore.markChatsRead(userId);
            started = true;
            if (loadListener != null) {
                loadListener.onChatsLoaded();
            }
        }
    }

    /**
     * Removes every stored chat of one type, together with its messages and its cached image
     * folder.
     */
    public void deleteChats(String userId, int chatType) {
        ArrayList<MessageItem> delChats = chatListStore.getRelationsByType(userId, chatType);
        if (delChats == null || delChats.size() <= 0) {
            return;
        }

        MessageItem tmp = null;
        for (int i = 0; i < delChats.size(); i++) {
            tmp = delChats.get(i);
            String chatId = tmp.getKey();
            if (chatId == null) continue;

            if (chatList != null && chatList.size() > 0) {
                if (findChatById(chatId) != null) {
                    chatList.remove(findChatById(chatId));
                }
            }
            chatListStore.deleteRelation(userId, chatId, chatType);
            if (chatType == 3) {
                // For type 3 the preview is blanked and the group's messages and images are
                // cleared; other types have their personal messages and images deleted.
                clearMessages(userId, chatId);
            } else {
                personalMsgStore.deleteChats(userId, chatId);
                DataCacheUtil.INSTANCE.clearDirectory(AppUtils.getChatImagePath(null, chatId), true);
            }
        }
    }

    public void clearMessages(String userId, String chatId) {
        // A blank MessageInfo is passed so the stored preview and time are rewritten from an empty
        // message before the group messages are deleted.
        MessageInfo emptyMsg = new MessageInfo();
        updateLastMsg(userId, chatId, emptyMsg);
        groupMsgStore.deleteChat(userId, chatId);
        String groupDir = AppUtils.getChatImagePath(null, chatId);
        DataCacheUtil.INSTANCE.clearDirectory(groupDir, true);
    }

    /**
     * Removes one chat from memory and from the store, deletes its messages from the store that
     * matches its type, and clears its image folder.
     */
    public void deleteChat(String userId, String chatId, int chatType) {
        if (chatList != null && chatList.size() > 0) {
            chatList.remove(findChatById(chatId));
        }
        chatListStore.deleteRelation(userId, chatId, chatType);
        if (chatType == 3) {
            groupMsgStore.deleteChat(userId, chatId);
        } else {
            personalMsgStore.deleteChats(userId, chatId);
        }

        String personalDir = AppUtils.getChatImagePath(null, chatId);
        DataCacheUtil.INSTANCE.clearDirectory(personalDir, true);
    }

    /**
     * Errors from the remote client are passed on unchanged; buildShareMsg catches them.
     */
    public PagingInfo sendRemoteMsg(MessageInfo msg, String targetId) throws NetworkException, Exception {
        if (remoteClient == null) {
            remoteClient = new ChatMessageSync();
        }
        return remoteClient.sendMessage(msg, targetId);
    }

    /**
     * WeakAsyncTask shows a loading dialog, runs buildShareMsg in the background and then passes
     * its Message to onShareResult with the activity.
     */
    public void shareMsg(Activity activity, String targetUserId, MessageItem chatItem, Object shareData, String textMsg) {
        WeakAsyncTask.AsyncFactory.<Activity, Message>create(activity)
                .setPreExecute(host -> {
                    ToastDialogHelper.showLoadingDialog(activity, null);
                })
                .setAsyncExec(taskActivity -> buildShareMsg(targetUserId, chatItem, shareData, textMsg, taskActivity))
                .setDoneCallback((resultActivity, message) -> onShareResult(chatItem, resultActivity, message))
                .start();
    }

    /**
     * Stored as "userId|count", so that getChatCount can ignore a value written for another user.
     */
    public void saveChatCount(int count) {
        String key = "KURO_OK_PUSH_CHAT_COUNT";
        PrefsHelper.putStringPref(key, AccountDbManager.getInstance().getCurrentUserId() + "|" + count);
    }

    /**
     * Reads the current value for this user, which is 0 when the stored value belongs to someone
     * else, then stores one more.
     */
    public void incChatCount() {
        int current = getChatCount();
        int newCount = current + 1;
        String key = "KURO_OK_PUSH_CHAT_COUNT";
        PrefsHelper.putStringPref(key, AccountDbManager.getInstance().getCurrentUserId() + "|" + newCount);
        if (countListener != null) {
            countListener.onPushCountChanged();
        }
    }

    public void resetUnread(String msgId, int userId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.updateChatContent(msgId, userId);
        } else {
            personalMsgStore.setChatContent(msgId, userId);
        }
    }

    /**
     * Sets or clears the failed mark on the message row with the given local id in the store that
     * matches the chat type.
     */
    public void updateMsgFailed(boolean status, int msgId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.setChatHidden(status, msgId);
        } else {
            personalMsgStore.setChatVisibility(status, msgId);
        }
    }

    /**
     * Sets or clears the sending mark on the message row with the given local id.
     */
    public void updateMsgSending(boolean status, int msgId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.setChatNotify(status, msgId);
        } else {
            personalMsgStore.updateChatFlag(status, msgId);
        }
    }

    /**
     * The second argument is used as a chat key: the count is written to that chat's relation row
     * and to its cached item.
     */
    public void setUnreadState(String userId, String msgId, int count) {
        chatListStore.updateRelationLevel(userId, msgId, count);
        updateChatUnread(msgId, count);
    }

    public void saveGreetCount(int count) {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (countStore == null) {
            countStore = new MessageStore();
        }
        countStore.setCount(userId, count);
    }

    /**
     * Adds one to the greet count kept in countStore and then tells countListener.
     */
    public void incGreetCount() {
        if (countStore == null) {
            countStore = new MessageStore();
        }
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        int count = getStoredGreetCount() + 1;
        countStore.setCount(userId, count);
        if (countListener != null) {
            countListener.onGreetCountChanged();
        }
    }

    /**
     * Builds the preview text for a chat, updates the cached item when one exists, and always
     * writes the preview, time and extras to the store.
     */
    public void updateLastMsg(String myId, String chatId, MessageInfo msg) {
        MessageItem chatItem = findChatById(chatId);
        String lastMsg = "";
        if (msg != null) {
            // 根据消息类型设置显示内容
            if (msg.getCount() == 3 && msg.getSummary() != null && msg.getSummary().trim().length() > 0) {
                lastMsg += msg.getSummary() + "：";
            }
            // Type 1 adds its text. Types 2 to 7 and 9 add a fixed tag. Any other type adds
            // nothing after the prefix.
            if (msg.getType() == 1) {
                if (msg.getContent() != null && msg.getContent().trim().length() > 0) {
                    lastMsg += msg.getContent();
                }
            } else if (msg.getType() == 2) {
                lastMsg += "[礼物]";
            } else if (msg.getType() == 3) {
                lastMsg += "[语音]";
            } else if (msg.getType() == 4) {
                lastMsg += "[图片]";
            } else if (msg.getType() == 5) {
                lastMsg += "[录音]";
            } else if (msg.getType() == 6) {
                lastMsg += "[表情]";
            } else if (msg.getType() == 7) {
                lastMsg += "[密友]";
            } else if (msg.getType() == 9) {
                lastMsg += "[文件]";
            }
        }

        String msgExt = null;
        String msgTime = null;
        if (chatItem != null && msg != null) {
            chatItem.setTitle(lastMsg);
            chatItem.setSortKey(msg.getTime());
            HashMap<Object, Object> ext = chatItem.getExtraMap();
            Map msgExtras = msg.getContentMap();
            // 处理消息状态
            if (msgExtras.containsKey("chatState") &&
                    Integer.parseInt(msgExtras.get("chatState").toString()) == 1 &&
                    msg.getType() == 3) {
                ext.put("lastMessageState", "1");
            } else {
                ext.put("lastMessageState", "0");
            }

            chatItem.setExtraMap(ext);
            // The extras string is read from the item after setExtraMap, so the store receives the
            // updated state; with no cached item it receives null.
            msgExt = chatItem.extras;
        }
        if (msg != null) {
            msgTime = msg.getTime();
        }
        // 更新数据库
        chatListStore.updateRelationInfo(myId, chatId, lastMsg, msgTime, msgExt);
    }

    /**
     * Returns true when the chat was not yet stored. For a type 3 chat, true is returned before
     * the remote group is created, and the chat is added only if creation later succeeds.
     */
    public boolean addChat(String userId, String chatId, MessageItem newItem) {
        if (findChatByMember(userId, chatId) == null) {
            // 新会话
            if (chatList == null) {
                chatList = new ArrayList<MessageItem>();
            }
            if (newItem.getType() == 3) {
                // 群聊
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteClient == null) {
                            remoteClient = new ChatMessageSync();
                        }
                        try {
                            String result = remoteClient.createGroupChat(userId, chatId);
                            if ("0".equals(result)) {
                                if (chatList == null) {
                                    chatList = new ArrayList<MessageItem>();
                                }
                                chatList.add(0, newItem);
                                chatListStore.insertRelation(userId, chatId, newItem);
                                if (loadListener != null) {
                                    loadListener.onChatsLoaded();
                                }
                            }
                        } catch (DataFetchException dfe) {
                        } catch (NetworkException ne) {
                        }
                    }
                }).start();
            } else {
                // 单聊
                chatList.add(0, newItem);
                chatListStore.insertRelation(userId, chatId, newItem);
            }
            return true;
        } else {
            // 已存在会话
            chatListStore.updateRelationDetails(userId, chatId, newItem.getPreview(), newItem.getSender());
            reloadChats(userId);
            return false;
        }
    }

    /**
     * status1 controls mute and status2 controls pinning. A type 2 chat is also marked in the
     * store, and the cached item gets the new type and flags.
     */
    public void updateChatSettings(String userId, String chatId, int chatType, boolean status1, boolean status2) {
        if (chatType == 2) {
            chatListStore.markRelationStatus(userId, chatId);
        }
        setChatMute(userId, chatId, status1);
        setChatTop(userId, chatId, status2);
        MessageItem chat = findChatById(chatId);
        if (chat != null) {
            chat.setType(chatType);
            chat.setPinned(status2);
            chat.setRead(status1);
        }
    }

    /**
     * Stores a message the user sends. The first argument is used as the owning user and the
     * second as the chat key. It returns the new local row id, or -1 when either id is null.
     */
    public int saveOutgoingMsg(String chatId, String userId, String userName, MessageInfo msg, String groupId) {
        if (chatId == null || userId == null) {
            return -1;
        }
        if (chatList == null) {
            chatList = new ArrayList<MessageItem>();
        }
        if (findChatById(userId) == null) {
            // 新会话
            ArrayList<MessageInfo> beginMsgs = new ArrayList<>();
            beginMsgs.add(msg);
            // A new chat is never stored as type 1: a type 1 message is promoted to 2 before the
            // chat is created, with an unread count of 0.
            if (msg.getCount() == 1) {
                msg.setCount(2);
            }
            MessageItem chat = new MessageItem(userId, 0, msg.getCount(), userName, groupId);
            chatList.add(0, chat);
            chatListStore.insertRelation(chatId, userId, chat);
        }

        int msgId = -1;
        if (msg.getCount() == 3) {
            groupMsgStore.saveChat(chatId, userId, msg);
            updateLastMsg(chatId, userId, msg);

            msgId = groupMsgStore.getLatestChatId(chatId, userId);
        } else {
            personalMsgStore.insertChat(chatId, userId, msg);
            updateLastMsg(chatId, userId, msg);

            msgId = personalMsgStore.getLatestChatId(chatId, userId);
        }
        return msgId;
    }

    /**
     * Finds a message by the local row id kept in its status. When several messages match, the
     * last one is returned; null is returned when none do.
     */
    public MessageInfo findMsgById(ArrayList<MessageInfo> msgs, int msgId) {
        MessageInfo result = null;
        if (msgs != null && msgs.size() > 0) {
            int i = 0;
            for (i = 0; i < msgs.size(); i++) {
                if (msgs.get(i).getStatus() == msgId) {
                    result = msgs.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Returns the same per-user value that isNewerThanLast compares against and pushMsg stores.
     */
    public String getUserSetting(String userId) {
        if (countStore == null) {
            countStore = new MessageStore();
        }
        return countStore.getMessageText(userId);
    }

    /**
     * Reports the started flag, which initChats and reloadChats set and clearSession clears.
     */
    public boolean isLoaded() {
        return started;
    }

    public void setCurrentChatId(String userId) {
        currentChatId = userId;
    }

    public void setLoadListener(ChatLoadListener listener) {
        loadListener = listener;
    }

    public void setCountListener(ChatCountListener listener) {
        countListener = listener;
    }

    public void setMessageListener(PushMessageListener listener) {
        messageListener = listener;
    }

    public void setRefreshListener(ChatRefreshListener listener) {
        refreshListener = listener;
    }

    public void setChatTop(String userId, String chatId, boolean isTop) {
        chatListStore.setRelationFlag(userId, chatId, isTop);
    }

    public void clearCurrentChatId() {
        currentChatId = null;
    }

    public void setChatMute(String userId, String chatId, boolean isMute) {
        chatListStore.updateRelationMuted(userId, chatId, isMute);
    }

    public void deleteMsg(int msgId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.deleteChatById(msgId);
        } else {
            personalMsgStore.deleteChat(msgId);
        }
    }

    public void reloadMsgs(String userId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.markChatsRead(userId);
        } else {
            personalMsgStore.markChatsRead(userId);
        }
    }

    /**
     * Deletes the message row, then removes the path built from the user and chat ids with
     * File.delete if that path exists.
     */
    public void deleteMsgWithFile(int msgId, String userId, String chatId, int chatType) {
        if (chatType == 3) {
            groupMsgStore.deleteChatById(msgId);
        } else {
            personalMsgStore.deleteChat(msgId);
        }
        String groupPath = AppUtils.getChatImagePath(userId, chatId);
        File groupDir = new File(groupPath);
        if (groupDir.exists()) {
            groupDir.delete();
        }
    }

    /**
     * Stops the push service if it is running and forgets the loaded list, so the next initChats
     * reloads from the store.
     */
    public void clearSession() {
        if (PushMessageService.running) {
            stopService();
        }
        loaded = false;
        started = false;
        chatList = null;
    }

    /**
     * Only a type 1 chat changes, so calling this again for the same chat does nothing more.
     */
    public void upgradeChatType(String userId, String chatId) {
        MessageItem chat = findChatById(chatId);
        if (chat.getType() == 1) {
            chat.setType(2);
            chatListStore.markRelationStatus(userId, chatId);
        }
    }

    public void stopService() {
        if (PushMessageService.running) {
            PushMessageService.stop();
        }
    }

    public void destroyService() {
        if (PushMessageService.running) {
            PushMessageService.destroy();
        }
    }

    /**
     * Parses "userId|count"; for example, "42|5" gives 5 when user 42 is signed in. A value for
     * another user, a missing value or a negative count gives 0.
     */
    public int getChatCount() {
        String tag = "KURO_OK_PUSH_CHAT_COUNT";
        String count = PrefsHelper.getStringPref(tag, null);
        String[] userCount = null;
        int unRead = 0;
        if (count != null && count.trim().length() > 0) {
            userCount = count.split("\\|");
            if (userCount != null && userCount.length == 2) {
                if (userCount[0] != null && userCount[0].equals(AccountDbManager.getInstance().getCurrentUserId())) {
                    unRead = Integer.parseInt(userCount[1]);
                }
            }
        }
        if (unRead > 0) {
            return unRead;
        }
        return 0;
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    /**
     * Same "userId|count" parsing as getChatCount, applied to the greet preference key.
     */
    public int getGreetCount() {
        String key = "KURO_OK_PUSH_GREET_COUNT";
        String count = PrefsHelper.getStringPref(key, null);
        String[] userCount = null;
        int greetCount = 0;
        if (count != null && count.trim().length() > 0) {
            userCount = count.split("\\|");
            if (userCount != null && userCount.length == 2) {
                if (userCount[0] != null && userCount[0].equals(AccountDbManager.getInstance().getCurrentUserId())) {
                    greetCount = Integer.parseInt(userCount[1]);
                }
            }
        }
        if (greetCount > 0) {
            return greetCount;
        }
        return 0;
    }
}
