package app.live2;

import android.graphics.Point;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.anim.GiftAnimPlayer;
import app.dialog2.SongRequestDialog;
import app.dialog2.WaitSongDialog;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import app.download2.RecordStore;
import app.emoji.bean.MagicValue;
import app.figure.FigureDialog;
import app.gift2.BannerConfig;
import app.gift2.GiftMessage;
import app.gift2.PrivateChatUser;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.BlacklistManager;
import app.gift3.BubbleManager;
import app.gift3.HostBgMusicManager;
import app.gift3.LineSelector;
import app.gift3.LiveRoomHelper;
import app.gift3.LotteryManager;
import app.gift3.SpeechLyricsProcessor;
import app.listener2.ItemActionListener;
import app.live.honor.LivePrivateChatDb;
import app.model2.MediaItem;
import app.report.ReportManager;
import app.room.RoomPanel;
import app.task.WeakAsyncTask;
import app.timer.RoomTimer;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;
import app.view.RoomTitleBar;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.LiveRequestHelper;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract room manager that also receives engine callbacks. A single static instance is kept, and
 * destroy() clears it. The list fields are each guarded by their own lock: queueItems by
 * queueLock2, roomUsers by usersLock, queueUsers by queueLock, pendingIds by pendingLock.
 */
public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {

    private static LiveRoomManager instance;

    private static int counter=0;

    LiveRoomHelper roomHelper;

    private RoomTimer roomTimer;

    private final int maxSongs;

    private boolean destroyed;

    private boolean connected;

    private boolean streamConnected;

    public String streamUrl;

    private OkeLive okeLive;

    private SongRequestDialog songDialog;

    private ItemActionListener liveOverlay;

    private WaitSongDialog waitSongDialog;

    private FigureDialog figureDialog;

    private ArrayList<SongInfo2> queueItems;

    private final ArrayList<UserInfo2> roomUsers;

    private SongList currentSong;

    private RoomPanel roomPanel;

    private RoomTitleBar titleBar;

    private LiveMainActivity liveActivity;
    private RelativeLayout overlayLayout;

    private LevelManager queueManager;

    private HashMap<Long, String> userNames;

    private LivePrivateChatDb danmakuManager;

    ReentrantLock queueLock2;

    private ReentrantLock usersLock;

    private HostBgMusicManager audioPlayer2;

    private LotteryManager lotteryManager;

    private final LineSelector queueReader;

    private final TimeRange clock;

    private GiftAnimPlayer giftAnimator;

    private final ArrayList<QueueUser> queueUsers;

    private final ReentrantLock queueLock;

    private ArrayList<Long> pendingIds;

    private final ReentrantLock pendingLock;

    private BubbleManager luckyBubbleManager;

    private Handler handler;

    public String currentUserId;

    /**
     * 构建两个用户之间的系统消息
     */
    public GiftMessage buildTwoUserMessage(UserInfo2 aFromUser, UserInfo2 aToUser, String aContent, int aContId) {
        // Builds a system line naming two users. A null user contributes empty name and id
        // strings. Blank names and ids are left out of the key and link lists, but two colours are
        // always added. The lists can therefore be shorter than the colour list.
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vToUserName = "";
        String vFromUserId;
        String vFromUserName;
        if(aFromUser!=null){
            vFromUserId=aFromUser.getUserId();
            vFromUserName=aFromUser.getNickName();
        } else {
            vFromUserName="";
            vFromUserId="";
        }
        String vToUserId;
        if(aToUser!=null){
            vToUserId=aToUser.getUserId();
            vToUserName=aToUser.getNickName();
        } else {
            vToUserId="";
        }
        ArrayList<String> vKeys = new ArrayList<>();
        // The recipient goes first and the sender second, matching the order of the format
        // arguments below.
        if(vToUserName!=null&&vToUserName.trim().length()>0)
            vKeys.add(vToUserName);
        if(vFromUserName!=null&&vFromUserName.trim().length()>0)
            vKeys.add(vFromUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        if(vToUserId!=null&&vToUserId.trim().length()>0)
            vUserIds.add(vToUserId);
        if(vFromUserId!=null&&vFromUserId.trim().length()>0)
            vUserIds.add(vFromUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        // The content string resource must take its placeholders in the order recipient name,
        // sender name, content.
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId), vToUserName, vFromUserName, aContent));
        return vResult;
    }

    public void refreshSongUser(long aSongKey, String aUserId) {
        // The nickname is cached before the list refresh so the refreshed dialog can show it.
        cacheNickname(aSongKey, aUserId);
        WaitSongDialog vDialog = waitSongDialog;
        if (vDialog != null) {
            vDialog.refreshList();
        }
        LiveRoomManager vManager = this;
        // 后台生成消息，完成后回到管理器处理
        WeakAsyncTask.Companion.with(this)
                .doInBackground(manager -> createMessage(aUserId, manager))
                .onPostExecute((manager, message) -> vManager.handleSongMessage(aSongKey, manager, message))
                .execute();
    }

    /**
     * Unlike buildTwoUserMessage, the key and the link id are always added. A null user yields one
     * empty key and one empty link id. The format arguments are the name first, then the aContId
     * text.
     */
    public GiftMessage buildPeerInfoMessage(UserInfo2 aAccountId, String aContId,int aContId2) {
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vUserId = "";
        String vUserName = "";
        if(aAccountId!=null){
            vUserId=aAccountId.getUserId();
            vUserName=aAccountId.getNickName();
        }

        ArrayList<String> vKeys = new ArrayList<>();
        vKeys.add(vUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        vUserIds.add(vUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId2), vUserName, aContId));
        return vResult;
    }

    /**
     * Returns the local file path only when the file exists. Type 3 resources go through
     * getValidMp3Path. A null resource or a missing file gives null.
     */
    public String resolveNickname(MediaItem aMusicResource) {
        if (aMusicResource != null) {
            String vPath = aMusicResource.resolvePath();
            if (!DataCacheUtil.INSTANCE.fileExists(vPath))
                return null;
            if (aMusicResource.getType() == 3) {
                return AppUtils.getValidMp3Path(vPath);
            }
            return vPath;
        }
        return null;
    }

    public void acceptChorusUser(long songKeyId, String userId) {
        AppLog.getInstance().logDebug("****************acceptChorus aSongId:" + songKeyId + ",aUserId:" + userId);
        okeLive.acceptChorus(songKeyId, Long.valueOf(userId));
    }

    /**
     * Matches on creation time and returns the first hit, or null for a null or empty queue. The
     * scan runs under queueLock2.
     */
    public SongInfo2 findSeatById(long aCreatetTime) {
        queueLock2.lock();
        SongInfo2 vResult = null;
        if (null != queueItems && queueItems.size() > 0) {
            for (int index = 0; index < queueItems.size(); index++) {
                if (aCreatetTime == queueItems.get(index).getCreateTime()) {
                    vResult = queueItems.get(index);
                    break;
                }
            }
        }
        queueLock2.unlock();
        return vResult;
    }

    public boolean isSelfPresenting() {
        SongList topSong = getPlayingSong();
        String vUserId = AccountDbManager.getInstance().getCurrentUserId();
        // A null account id gives false rather than a comparison.
        return topSong != null && topSong.singType == SongInfo2.QueueSingType.QueueSingType_Present.getValue() && vUserId != null && topSong.getUserId().equals(vUserId);
    }

    protected void sendChatMessage(GiftMessage message) {
        // Type 4 messages from a blacklisted sender are dropped before anything is stored or
        // shown.
        if (message.getType() == 4) {
            if (BlacklistManager.Companion.getInstance().isBlacklisted(message.getSendUserId()))
                return;
        }
        // BannerConfig fields are reused as a message record. id is the own user, name is the
        // peer, url is the time and iconUrl is the content. desc and tag hold the two urls, color
        // holds the local path, x the size, y the width and width the height. Received messages
        // store height 0, while sendPrivateMessage stores 1.
        BannerConfig messageChatMessage = new BannerConfig();
        messageChatMessage.id = currentUserId;
        messageChatMessage.name = message.getSendUserId();
        messageChatMessage.url = "" + System.currentTimeMillis();
        messageChatMessage.iconUrl = message.getMsgContent();
        messageChatMessage.style = message.getType();
        messageChatMessage.desc = message.rMsgUrl;
        messageChatMessage.tag = message.rMsgHdUrl;
        messageChatMessage.color = message.localPath;
        messageChatMessage.x = message.rMsgSize;
        messageChatMessage.y = message.imageWidth;
        messageChatMessage.width = message.imageHeight;
        messageChatMessage.height = 0;
        getInstance().forwardMessage(messageChatMessage);
        if (liveOverlay != null) {
            liveOverlay.onItemPlay(messageChatMessage);
        }
    }

    public void setLinkMicSwitch(long aSongKeyId, boolean aOpen) {
        if (okeLive != null) {
            // currentUserId must hold a numeric id, since Long.parseLong throws otherwise.
            // setLiveActivity sets it.
            okeLive.setLmSwitch(aSongKeyId, Long.parseLong(currentUserId), aOpen);
        }
    }

    public void acceptLinkMicUser(long aSongKeyId, UserInfo2 aUser) {
        // Requests that do not refer to the current song, matched by its timestamp, are ignored.
        if (currentSong == null || currentSong.getTimestamp() != aSongKeyId || aUser == null)
            return;
        AppLog.getInstance().logDebug("****************acceptLinkMicrophone aSongKeyId:" + aSongKeyId + ",aUserId:" + aUser.getUserId() );
        if (okeLive != null) {
            okeLive.acceptLm(aSongKeyId, Long.parseLong(aUser.getUserId()));
        }
    }

    public int currentKey() {
        // Returns 0 when no engine exists.
        if (okeLive != null)
            return okeLive.getKey();
        return 0;
    }

    public boolean isPresentSinging() {
        SongList topSong = getPlayingSong();
        return topSong != null && topSong.singType == SongInfo2.QueueSingType.QueueSingType_Present.getValue();
    }

    public void applyMagicValue(MagicValue aValue) {
        if (aValue != null) {
            // Stored as five pipe-separated values, for example "80|20|10|0|1" for volume 80,
            // reverb 20, echo 10, pitch 0 and mode 1. The per-song record below keeps only the
            // first four.
            String vKey = aValue.volume + "|" + aValue.reverb + "|" + aValue.echo + "|" + aValue.pitch + "|" + aValue.mode;
            AppLog.getInstance().logDebug("*******setMagicValue*********str:"+vKey);
            PrefsHelper.putStringPref("KURO_OK_MAGIC_VALUE_V2", vKey);
            String vSongTitle = getSongTitle();
            if (vSongTitle != null) {
                // Per-song values are keyed by song title. Without a title only the shared
                // preference is written.
                if (RecordStore.getInstance().hasMusicMagic(vSongTitle)) {
                    RecordStore.getInstance().updateMusicMagic(vSongTitle, aValue.volume, aValue.reverb, aValue.echo, aValue.pitch);
                } else {
                    RecordStore.getInstance().insertMusicMagic(vSongTitle, aValue.volume, aValue.reverb, aValue.echo, aValue.pitch);
                }
            }
        }
    }

    /**
     * 构建单个用户追歌和顶歌的消息
     * @param aAccountId
     * @param aSong
     * @param aContId
     * @return
     */
    public GiftMessage buildSeatSystemMessage(UserInfo2 aAccountId, SongInfo2 aSong,int aContId) {
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vKinUserName="";
        String vUserId;
        String vUserName;
        if(aAccountId!=null){
            vUserId=aAccountId.getUserId();
            vUserName=aAccountId.getNickName();
        } else {
            vUserName="";
            vUserId="";
        }
        String vKinUserId;
        if(aSong!=null){
            vKinUserId=aSong.getLiveId();
            vKinUserName=aSong.getLiveUserName();
        } else {
            vKinUserId="";
        }
        ArrayList<String> vKeys = new ArrayList<>();
        if(vKinUserName!=null&&vKinUserName.trim().length()>0)
            vKeys.add(vKinUserName);
        if(vUserName!=null&&vUserName.trim().length()>0)
            vKeys.add(vUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        if(vKinUserId!=null&&vKinUserId.trim().length()>0)
            vUserIds.add(vKinUserId);
        if(vUserId!=null&&vUserId.trim().length()>0)
            vUserIds.add(vUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId), vUserName, vKinUserName, aSong.getSongName()));
        return vResult;
    }

    public PrivateChatUser buildChatUser(GiftMessage aMessage) {
        String vUserId;
        // The peer is the other party. If this user sent the message, the peer is the recipient;
        // otherwise the peer is the sender.
        if (currentUserId.equals(aMessage.getFromUserId())) {
            vUserId = aMessage.getSendUserId();
        } else {
            vUserId = aMessage.getFromUserId();
        }
        UserInfo2 vUser = findRoomUser(vUserId, null);
        PrivateChatUser vResult = new PrivateChatUser();
        if (vUser != null) {
            vResult.setUserId(vUserId);
            vResult.setNickName(vUser.getNickName());
            vResult.setAvatar(vUser.getAvatar());
            vResult.setLevelName(queueManager.getLevelName(vUser.getLevel()));
            vResult.setLevel(vUser.getLevel());
            vResult.setGender(vUser.getGender());
            vResult.vipLevel = vUser.vipLevel;
            vResult.setOnline(vUser.isOnline());
        } else {
            if (vUserId != null) {
                // An unknown peer triggers a stat report under a fresh request key. The peer id
                // must be numeric here.
                String vKey = LiveRequestHelper.Companion.newRequestKey();
                reportSongStat(Long.parseLong(vUserId), vKey, true);
            }
            // 本地没有该用户时，用消息里带的信息
            ArrayList<Integer> vLevels = aMessage.getLevelArrays();
            if (currentUserId.equals(aMessage.getFromUserId())) {
                vResult.setUserId(aMessage.getSendUserId());
                vResult.setNickName(aMessage.getSendUserName());
                // The level list comes from the message and may be missing or short, so its size
                // is checked before reading.
                if (vLevels != null && vLevels.size() > 0) {
                    vResult.setLevelName(queueManager.getLevelName(vLevels.get(0).intValue()));
                    vResult.setLevel(vLevels.get(0).intValue());
                }
            } else {
                vResult.setUserId(aMessage.getFromUserId());
                vResult.setNickName(aMessage.getFromUserName());
                if (vLevels != null && vLevels.size() >= 2) {
                    vResult.setLevelName(queueManager.getLevelName(vLevels.get(1).intValue()));
                    vResult.setLevel(vLevels.get(1).intValue());
                }
            }
        }
        return vResult;
    }

    public void sendPrivateMessage(String aContent, String aToUserId, String aToUserName, int aToLevel, String aUrl, String aHdUrl, String aLocalPath, int aSize, int aType, String aTime) {
        // Nothing is sent or stored while own user info is absent.
        if (getSelfInfo() != null) {
            String vUserId = currentUserId;
            GiftMessage vMessage = new GiftMessage();
            long vNow = System.currentTimeMillis();
            // The id is the user id followed by a 14-digit local timestamp with second precision.
            vMessage.setMsgId(vUserId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(vNow)));
            vMessage.setFromUserId(currentUserId);
            vMessage.setFromUserName(getSelfInfo().nickName);
            vMessage.setType(aType);
            vMessage.setSendUserId(aToUserId);
            vMessage.setSendUserName(aToUserName);
            vMessage.setMsgContent(aContent);
            vMessage.rMsgUrl = aUrl;
            vMessage.rMsgHdUrl = aHdUrl;
            vMessage.localPath = aLocalPath;
            int vWidth = 0;
            int vHeight;
            // Type 7 carries a size. Type 8 carries image dimensions. Every other type leaves
            // width and height at 0.
            if (aType == 7) {
                vMessage.rMsgSize = aSize;
                vHeight = 0;
            } else if (aType == 8) {
                Point vSize = ImageUtils.getImageSize(aLocalPath);
                // For rotated images the axes are swapped. A 1920x1080 file stored rotated is
                // recorded as width 1080, height 1920.
                if (!isRotatedImage(aLocalPath)) {
                    vWidth = vSize.x;
                    vHeight = vSize.y;
                } else {
                    vWidth = vSize.y;
                    vHeight = vSize.x;
                }
                vMessage.imageWidth = vWidth;
                vMessage.imageHeight = vHeight;
            } else {
                vHeight = 0;
            }
            ArrayList<String> vKeys = new ArrayList<>();
            vKeys.add(getSelfInfo().nickName);
            vKeys.add(aToUserName);
            vMessage.setKeyArrays(vKeys);
            ArrayList<String> vKeyColors = new ArrayList<>();
            // Colours are "r|g|b" strings, red for room managers and blue otherwise. There is one
            // colour per key, in key order: self, then peer.
            if (getInstance().isRoomManager(currentUserId)) {
                vKeyColors.add("255|0|0");
            } else {
                vKeyColors.add("0|0|255");
            }
            if (getInstance().isRoomManager(aToUserId)) {
                vKeyColors.add("255|0|0");
            } else {
                vKeyColors.add("0|0|255");
            }
            vMessage.setKeyRgbArrays(vKeyColors);
            ArrayList<String> vUserIds = new ArrayList<>();
            vUserIds.add(currentUserId);
            vUserIds.add(aToUserId);
            vMessage.setLinkKeyArrays(vUserIds);
            ArrayList<Integer> vLevels = new ArrayList<>();
            vLevels.add(Integer.valueOf(getSelfInfo().level));
            vLevels.add(Integer.valueOf(aToLevel));
            vMessage.setLevelArrays(vLevels);
            sendChatMsg(vMessage);
            // The local record uses the caller's aTime rather than the current time. height 1 and
            // outgoing 1 mark it as sent by this user.
            BannerConfig vBanner = new BannerConfig();
            vBanner.id = currentUserId;
            vBanner.name = aToUserId;
            vBanner.url = aTime;
            vBanner.iconUrl = aContent;
            vBanner.style = aType;
            vBanner.desc = vMessage.rMsgUrl;
            vBanner.tag = vMessage.rMsgHdUrl;
            vBanner.color = vMessage.localPath;
            vBanner.x = aSize;
            vBanner.y = vWidth;
            vBanner.width = vHeight;
            vBanner.height = 1;
            vBanner.outgoing = 1;
            forwardMessage(vBanner);
            ItemActionListener vOverlay = liveOverlay;
            if (vOverlay != null) {
                vOverlay.onItemSend(vBanner);
            }
        }
    }

    public void setLiveActivity(LiveMainActivity aActivity) {
        // The id is refreshed on every call. Passing null also resets the system message manager
        // and the request helper.
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        this.liveActivity = aActivity;
        if (aActivity != null) {
            overlayLayout = (RelativeLayout) aActivity.findViewById(R.id.luckyBubbleRootView);
        } else {
            AppSystemMessageManager.Companion.getInstance().reset();
            LiveRequestHelper.Companion.reset();
        }
    }

    /**
     * Lookup order is the cache, then own info for the own id, then the queue users. Without own
     * info only the cache is consulted. A null or empty id gives null.
     */
    public UserInfo2 findRoomUser(String aUserId, QueueUser aQueueUser) {
        if (aUserId != null && aUserId.length() != 0) {
            UserInfo2 vResult = getCachedUser("" + aUserId);
            if (vResult == null && getSelfInfo() != null) {
                String vSelfId = currentUserId;
                if (vSelfId != null) {
                    if (aUserId.equals(vSelfId)) {
                        String vName = AccountDbManager.getInstance().getUserName(currentUserId);
                        // A missing or empty stored name becomes a single space.
                        String vDisplayName = vName == null || vName.length() <= 0 ? " " : vName;
                        vResult = new UserInfo2(getSelfInfo().nickName, vDisplayName, getSelfInfo().level, getSelfInfo().avatarUrl,
                                getSelfInfo().gender, getSelfInfo().vipLevel, getSelfInfo().nobleLevel, getSelfInfo().medalUrl,
                                getSelfInfo().getFrameUrl(), getSelfInfo().signature);
                        vResult.setUserId(currentUserId);
                        vResult.setLevelName(getQueueManager().getLevelName(vResult.getLevel()));
                    } else {
                        // 没有带用户数据时，到排队列表里找
                        if (aQueueUser == null || aQueueUser.userData == null) {
                            // The queue is copied under the lock and scanned outside it, so the
                            // lock is held only for the copy.
                            queueLock.lock();
                            ArrayList<QueueUser> vUsers = new ArrayList<>(queueUsers);
                            queueLock.unlock();
                            // The id must be numeric at this point.
                            long vId = Long.parseLong(aUserId);
                            for (QueueUser vUser : vUsers) {
                                if (vUser.userId == vId) {
                                    aQueueUser = vUser;
                                    break;
                                }
                            }
                        }
                        if (aQueueUser != null && aQueueUser.userData != null) {
                            vResult = parseUserFromQueue(aQueueUser);
                            if (vResult != null) {
                                // A user parsed from the queue is cached, so the next lookup stops
                                // at the first step.
                                refreshUserCache(vResult);
                            }
                        }
                    }
                }
            }
            return vResult;
        }
        return null;
    }

    public void playBgMusic(String aPath) {
        if (okeLive != null && aPath != null) {
            // The path is recorded before playback starts. The UI notification is posted to the
            // main thread.
            audioPlayer2.setCurrentMusic(aPath);
            okeLive.playBgMusic(aPath, 0.0F);
            resumeBgm();
            HeroApplication.runOnUiThread(() -> notifyBgMusicChanged());
        }
    }

    public void removeOwnSeat(String aUserId) {
        // Acts only for the current account. It removes the first queue entry with that live id,
        // then refreshes the panel after the lock is released.
        if (aUserId != null && aUserId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            queueLock2.lock();
            if (queueItems != null && queueItems.size() > 0) {
                for (int index = 0; index < queueItems.size(); index++) {
                    SongInfo2 vSong = queueItems.get(index);
                    if (vSong != null && aUserId.equals(vSong.getLiveId())) {
                        queueItems.remove(index);
                        break;
                    }
                }
            }
            queueLock2.unlock();
            refreshPanel();
        }
    }

    public boolean isRoomManager(String aUserId) {
        if (aUserId != null && getSelfInfo() != null) {
            // Managers come from own info's admin list. Without own info the result is false.
            ArrayList<UserInfo2> vManagers = getSelfInfo().adminList;
            if (vManagers != null && vManagers.size() > 0) {
                for (int index = 0; index < vManagers.size(); index++) {
                    UserInfo2 vUser = vManagers.get(index);
                    if (vUser != null && aUserId.equals(vUser.getUserId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void deleteSong(long aSongKey, long aUserId) {
        if (okeLive != null && getSelfInfo() != null) {
            // A waiting dialog is shown and the removal runs on a new thread. The dialog callback
            // releases audio.
            ToastDialogHelper.showWaiting(ActivityStackManager.getInstance().getTopActivity(), () -> releaseAudio());
            LiveRoomManager vManager = this;
            new Thread(() -> vManager.deleteSongAsync(aSongKey, aUserId)).start();
        }
    }

    /**
     * Unknown ids get a placeholder user with the offline label and level -1. Null or empty input
     * gives null, not an empty list.
     */
    public ArrayList<UserInfo2> getUsers(ArrayList<String> aUserIds) {
        if (aUserIds != null && aUserIds.size() > 0) {
            ArrayList<UserInfo2> vResult = new ArrayList<>();
            for (String vUserId : aUserIds) {
                UserInfo2 vUser = findUser(vUserId);
                if (vUser == null) {
                    vUser = new UserInfo2(vUserId, null, AppUtils.getStringRes(R.string.live_room_outline), -1, null, false);
                }
                vResult.add(vUser);
            }
            return vResult;
        }
        return null;
    }

    /**
     * The singer always matches. Chorus users count only in sing mode 1, and link-mic users only
     * in sing mode 0.
     */
    public boolean isSingerOrPartner(String aUserId) {
        if (aUserId != null) {
            SongList vSong = currentSong;
            if (vSong != null) {
                if (vSong.getUserId().equals(aUserId)) {
                    return true;
                }
                if (currentSong.getSingMode() == 1 && currentSong.getChorusUsers() != null && currentSong.getChorusUsers().contains(aUserId)) {
                    return true;
                }
                if (currentSong.getSingMode() == 0 && currentSong.getLinkMicUsers() != null && currentSong.getLinkMicUsers().contains(aUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void playPresenterEffect(int aEffect) {
        if (okeLive != null) {
            prepareSoundEffect(aEffect);
            okeLive.playAmation(aEffect);
        }
    }

    public void clearPrivateChatFiles() {
        try {
            LivePrivateChatDb vDb = danmakuManager;
            if (vDb != null) {
                ArrayList<BannerConfig> vMessages = vDb.getMessages();
                if (vMessages != null && vMessages.size() > 0) {
                    for (int index = 0; index < vMessages.size(); index++) {
                        BannerConfig vMessage = vMessages.get(index);
                        // color holds the local file path, as set in sendPrivateMessage. Files are
                        // deleted before the store is cleared. Exceptions are ignored.
                        String vPath = vMessage.color;
                        if (vPath != null && vPath.trim().length() > 0) {
                            DataCacheUtil.INSTANCE.deleteFile(vMessage.color);
                        }
                    }
                }
                danmakuManager.clear();
            }
        } catch (Exception e) {}
    }

    public boolean isChorusPartner() {
        SongList vSong = currentSong;
        return vSong != null && vSong.getSingMode() == 1 && currentUserId != null && currentSong.getChorusUsers() != null && currentSong.getChorusUsers().contains(currentUserId);
    }

    public void switchBgMusic(String aPath) {
        // The same path as the one playing is a no-op. This check runs before the engine check.
        if (audioPlayer2.getCurrentMusic() != null && audioPlayer2.getCurrentMusic().equals(aPath)) {
            return;
        }
        if (okeLive != null && aPath != null) {
            audioPlayer2.setCurrentMusic(aPath);
            okeLive.playBgMusic(aPath, 0.0F);
            resumeBgm();
            HeroApplication.runOnUiThread(() -> notifyBgMusicUpdated());
        }
    }

    public void setMute(boolean aMute) {
        OkeLive vLive = okeLive;
        if (vLive != null) {
            vLive.setIsMute(aMute);
            if (aMute) {
                AppLog.getInstance().logDebug("\u9759\u97f3\u8bbe\u7f6e\uff1a\u8bbe\u7f6e\u9759\u97f3\u4e86\u3002");
            } else {
                AppLog.getInstance().logDebug("\u9759\u97f3\u8bbe\u7f6e\uff1a\u53d6\u6d88\u9759\u97f3\u4e86\u3002");
            }
        }
    }

    public void deleteUser(String aUserId) {
        if (okeLive != null && getSelfInfo() != null && aUserId != null && aUserId.length() > 0) {
            // Runs on a new thread behind a waiting dialog whose callback resets audio.
            ToastDialogHelper.showWaiting(ActivityStackManager.getInstance().getTopActivity(), () -> resetAudio());
            LiveRoomManager vManager = this;
            new Thread(() -> vManager.deleteUserAsync(aUserId)).start();
        }
    }

    /**
     * Created lazily. destroy() nulls it, so the next call builds a fresh helper.
     */
    public LiveRoomHelper getRoomHelper() {
        if (roomHelper == null) {
            roomHelper = new LiveRoomHelper();
        }
        return roomHelper;
    }

    public boolean isLinkMicUser() {
        SongList vSong = currentSong;
        return vSong != null && vSong.getSingMode() == 0 && currentUserId != null && currentSong.getLinkMicUsers() != null && currentSong.getLinkMicUsers().contains(currentUserId);
    }

    public void prepareSoundEffect(int aEffect) {
        DataCacheUtil vCache = DataCacheUtil.INSTANCE;
        String vTarget = vCache.getSoundEffectPath(aEffect);
        // For effect 3 the asset is presenterSoundEffect/presenterSoundEffect_3.mp3.
        String vAsset = TextUtil.concat("presenterSoundEffect/presenterSoundEffect_", aEffect, ".mp3");
        // 本地没有音效文件时从资源里拷贝
        if (!vCache.fileExists(vTarget)) {
            vCache.copyAsset(vAsset, vTarget);
        }
    }

    public void setPhoneMonitorOn(boolean aOn) {
        AppLog.print("setPhoneMonitorOn : " + (aOn ? 1 : 0));
        OkeLive vLive = okeLive;
        if (vLive != null) {
            vLive.setPhoneMonitorOn(aOn);
        }
    }

    /**
     * The system message and request resets run even when no instance exists. The request helper
     * is reset again at the end. The locks are taken one after another, never nested.
     */
    public void destroy() {
        AppLog.getInstance().logDebug("******************liveManager destory");
        AppSystemMessageManager.Companion.getInstance().reset();
        LiveRequestHelper.Companion vRequestHelper = LiveRequestHelper.Companion;
        vRequestHelper.reset();
        if (instance != null) {
            RoomTimer vTimer = roomTimer;
            if (vTimer != null) {
                vTimer.stop();
            }
            roomTimer = null;
            if (streamConnected && streamUrl != null) {
                // Seconds since clock.startTime, or -100 when clock.endTime is -1. A start at
                // 10000 ms and a now of 25500 ms give 15.
                long vInTime = clock.endTime != -1L ? (System.currentTimeMillis() - clock.startTime) / 1000L : -100L;
                String vParams = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() + "&url=" + streamUrl + "&type=onDisConnected&inTime=" + vInTime;
                ReportManager.getInstance().report(vParams);
            }
            streamUrl = null;
            roomHelper = null;
            queueReader.reset();
            destroyed = true;
            songDialog = null;
            waitSongDialog = null;
            setSelfInfo(null);
            roomPanel = null;
            titleBar = null;
            connected = false;
            OkeLive vLive = okeLive;
            if (vLive != null) {
                // exit() is called before release(), and only then is the reference dropped.
                vLive.exit();
                okeLive.release();
                okeLive = null;
            }
            clearListeners();
            clearCurrentSong(null);
            HashMap<Long, String> vUserNames = this.userNames;
            if (vUserNames != null) {
                vUserNames.clear();
            }
            clearCache();
            figureDialog = null;
            instance = null;
            usersLock.lock();
            roomUsers.clear();
            usersLock.unlock();
            queueLock2.lock();
            ArrayList<SongInfo2> vQueue = queueItems;
            if (vQueue != null) {
                vQueue.clear();
                queueItems = null;
            }
            queueLock2.unlock();
            queueLock.lock();
            queueUsers.clear();
            queueLock.unlock();
            pendingLock.lock();
            ArrayList<Long> vPending = pendingIds;
            if (vPending != null) {
                vPending.clear();
                pendingIds = null;
            }
            pendingLock.unlock();
            LotteryManager vLottery = this.lotteryManager;
            if (vLottery != null) {
                vLottery.release();
                this.lotteryManager = null;
            }
            GiftAnimPlayer vAnimator = giftAnimator;
            if (vAnimator != null) {
                vAnimator.stop();
                giftAnimator = null;
            }
        }
        BlacklistManager.Companion.getInstance().clear();
        vRequestHelper.reset();
    }

    public int getUserLevel(String aUserId) {
        // Returns 0 when no level manager exists.
        LevelManager vManager = this.queueManager;
        if (vManager != null) {
            return vManager.getLevel(aUserId);
        }
        return 0;
    }

    public boolean isLinkMicApplying() {
        SongList vSong = currentSong;
        // Applies only in sing mode 0 and needs a known own id.
        return vSong != null && vSong.getSingMode() == 0 && currentUserId != null && currentSong.getLinkMicApplyUsers() != null && currentSong.getLinkMicApplyUsers().contains(currentUserId);
    }

    public void pauseBgMusic() {
        HostBgMusicManager vPlayer = audioPlayer2;
        // Does nothing while no background music player exists.
        if (vPlayer != null) {
            vPlayer.pause();
        }
    }
}
