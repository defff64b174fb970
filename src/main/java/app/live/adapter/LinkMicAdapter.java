/*
 * Drives the link-mic seat list of a live room: setRoomInfo turns a SongList into flags and an
 * ordered micUsers list, getItemCount and getItem expose that list plus a possible trailing
 * empty-seat entry or a single tip row, and onBindViewHolder renders each row as a tip, an empty
 * seat or a user with host or viewer controls. Button clicks do not change the list; they pass the
 * room timestamp and user to the SongChangeCallback, and the list is rebuilt only when setRoomInfo
 * runs again. Holders are indexed by user id as they are bound, so refreshUserById and refreshUser
 * can re-render one row in place.
 */
package app.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;

import app.gift2.SongList;
import app.gift2.UserInfo2;

import app.download2.AccountDbManager;

import app.listener.SongChangeCallback;

import app.util2.AppLog;
import app.util2.AppUtils;

import app.live2.LevelManager;
import app.live2.LiveRoomManager;

/**
 * setRoomInfo issues no notify call itself, so the RecyclerView only shows new data after it is
 * told to refresh.
 */
public class LinkMicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SongList roomInfo = null;                       ///< 当前房间信息
    /**
     * setRoomInfo allocates or clears this before anything else reads it, and the constructor
     * calls setRoomInfo, so it is non-null after construction.
     */
    private ArrayList<UserInfo2> micUsers = null;           ///< 所有麦位用户列表
    /**
     * Stays false unless the SongList passes the checks in setRoomInfo; while false, getItemCount
     * returns 0 and nothing renders.
     */
    private boolean roomLoaded = false;                     ///< 是否已加载房间数据
    private boolean linkMicAllowed = true;                  ///< 是否允许连麦
    private boolean isHost = false;                         ///< 当前用户是否为主持人
    private boolean selfOnMic = false;                      ///< 自己是否在麦位上
    private boolean selfMuted = false;                      ///< 自己是否被禁言
    private boolean linkMicEnabled = true;                  ///< 连麦功能是否启用

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls setRoomInfo.
     */
    private final String selfUserId = AccountDbManager.getInstance().getCurrentUserId();    ///< 自己的用户ID
    private boolean selfApplying = false;                   ///< 自己是否正在申请连麦

    private final LiveMainActivity activity;      ///< 活动上下文
    private final SongChangeCallback listener;                               ///< 连麦操作监听器

    // Holder mapping, allowing refreshing a single client ID
    private final HashMap<String, LinkMicViewHolder> holdersByUserId = new HashMap<>();

    /**
     * activity must be assigned before setRoomInfo, which reads activity.roomInfo when the current
     * user owns the room. openLinkMic is only a starting value that setRoomInfo replaces when the
     * room data passes its checks. The recyclerView argument is not stored.
     */
    public LinkMicAdapter(LiveMainActivity activity, RecyclerView recyclerView, SongList roomInfo, boolean openLinkMic, SongChangeCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.linkMicEnabled = openLinkMic;
        setRoomInfo(roomInfo);
    }

    /**
     * Wired only to the empty-seat button, which is set up only when roomInfo is non-null. A
     * timestamp of 0 or less sends nothing.
     */
    private void onRoomClick(View view) {
        if (null != listener) {
            long timestamp = roomInfo.getTimestamp();
            if (timestamp > 0) {
                // 点击房间申请
                listener.onSongDeleted(timestamp);
            }
        }
    }

    private void onHangUpClick(UserInfo2 micUser, View view) {
        // 主麦者，点击挂断按钮
        if (null != listener) {
            listener.onSongAdded(roomInfo.getTimestamp(), micUser.getUserId());
        }
    }

    /**
     * Reject and host hang-up send the same callback, onSongAdded with the room timestamp and user
     * id. They differ only in which control triggers them.
     */
    private void onKickClick(UserInfo2 micUser, View view) {
        // 主麦者，点击拒绝按钮
        if (null != listener) {
            listener.onSongAdded(roomInfo.getTimestamp(), micUser.getUserId());
        }
    }

    private void onAcceptClick(UserInfo2 micUser, View view) {
        // 主麦者，点击接受申请按钮
        if (null != listener) {
            listener.onSongReplaced(roomInfo.getTimestamp(), micUser);
        }
    }

    /**
     * Acts only on the user's own seat, and only if LiveRoomManager.checkNotBanned passes. The
     * current mute state is re-read from LiveRoomManager rather than taken from selfMuted, and the
     * opposite request is sent: onSongUpdated when muted, onSongToggled when not. selfMuted flips
     * only when a listener exists, so without one the icon is redrawn with the state just read.
     */
    private void onMuteToggleClick(boolean ownedByMe, UserInfo2 micUser, LinkMicViewHolder holder, View view) {
        // 自己麦位，点击禁言按钮
        if (ownedByMe && LiveRoomManager.getInstance().checkNotBanned(micUser.getUserId())) {
            selfMuted = LiveRoomManager.getInstance().isUserMuted(selfUserId);
            if (selfMuted) {
                // 允许发言
                if (null != listener) {
                    listener.onSongUpdated(micUser, false);
                    selfMuted = false;
                }
            } else {
                // 禁止发言
                if (null != listener) {
                    listener.onSongToggled(micUser, false);
                    selfMuted = true;
                }
            }
            updateMuteIcon(holder, selfMuted);
        }
    }

    /**
     * Also guarded by ownedByMe, because this handler is attached on every viewer row whose user
     * passes isBlocked. On another user's row the button is hidden, and a click would do nothing.
     */
    private void onHangUpSelfClick(boolean ownedByMe, UserInfo2 micUser, View view) {
        // 自己麦位，点击挂断按钮
        if (ownedByMe && null != listener) {
            listener.onSongAdded(roomInfo.getTimestamp(), micUser.getUserId());
        }
    }

    /**
     * Sends onSongRemoved with the room timestamp and user id. It is attached on every viewer
     * pending row, but the button is visible only on the viewer's own row.
     */
    private void onDiscardClick(UserInfo2 micUser, View view) {
        // 自己麦位，点击撤销申请按钮
        if (null != listener) {
            listener.onSongRemoved(roomInfo.getTimestamp(), micUser.getUserId());
        }
    }

    private void onUserAvatarClick(UserInfo2 micUser, View view) {
        // 其他用户头像，点击查看信息
        if (null != listener) {
            listener.onSongSelected(micUser);
        }
    }

    /**
     * Picks between the two microphone drawables. The host's reject icon on pending rows is set
     * directly, not through this method.
     */
    private void updateMuteIcon(LinkMicViewHolder holder, boolean muting) {
        if (muting) {
            holder.muteIcon.setImageResource(R.drawable.icon_link_microphone_muting);
        } else {
            holder.muteIcon.setImageResource(R.drawable.icon_link_microphone_mute);
        }
    }

    /**
     * Resets the shared layouts before branching, because recycled holders keep the visibility and
     * listeners their last bind left. A null item gives a tip row, a non-UserInfo2 marker gives an
     * empty-seat row, and a UserInfo2 gives a user row whose controls depend on isHost and on
     * whether roomInfo.isBlocked holds for that user.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinkMicViewHolder micHolder = (LinkMicViewHolder) holder;
        Object item = getItem(position);
        micHolder.noApplyLayout.setVisibility(View.GONE);
        micHolder.relayoutContainer.setVisibility(View.VISIBLE);  // 默认显示lmRelayout
        // getItem returns null when link-mic is disabled or not allowed, and getItemCount then
        // reports one row. linkMicAllowed is tested first, so a room with both flags false shows
        // the permission tip.
        if (item == null) {
            // 对接麦位为空时，显示无连麦权限或连麦未开启提示
            micHolder.relayoutContainer.setVisibility(View.GONE);
            if (!linkMicAllowed) {
                // 无连麦权限 - 权限优先级最高
                micHolder.noApplyLayout.setVisibility(View.VISIBLE);
                micHolder.emptySeatTips.setVisibility(View.VISIBLE);
                micHolder.emptySeatBtn.setVisibility(View.GONE);
                micHolder.emptySeatTips.setText("您暂无连麦权限");
            } else if (!linkMicEnabled) {
                // 连麦未开启
                micHolder.noApplyLayout.setVisibility(View.VISIBLE);
                micHolder.emptySeatTips.setVisibility(View.VISIBLE);
                micHolder.emptySeatBtn.setVisibility(View.GONE);
                micHolder.emptySeatTips.setText("演唱者暂未开启连麦");
                // The room owner sees a prompt to turn link-mic on instead of the waiting text.
                if (roomInfo != null && roomInfo.getUserId().equals(selfUserId)) {
                    micHolder.emptySeatTips.setText("赶快开启连麦，邀请小伙伴一起互动吧～");
                }
            }
            return;
        }
        // The Integer 1 that getItem returns for the trailing position lands here. With total 4
        // and 2 blocked ids, onMic is 2: the apply button shows and the tip is INVISIBLE but keeps
        // its space. With 0 ids the no-apply text is shown, and with 4 ids nothing is shown.
        if (!(item instanceof UserInfo2)) {
            // 正常麦位空，可以申请上麦
            micHolder.relayoutContainer.setVisibility(View.GONE);
            if (null != roomInfo) {
                int maxAllowed = roomInfo.getTotal();
                int onMic = roomInfo.getBlockedIds() != null ? roomInfo.getBlockedIds().size() : 0;
                if (onMic < maxAllowed) {
                    micHolder.noApplyLayout.setVisibility(View.VISIBLE);
                    if (onMic <= 0) {
                        micHolder.emptySeatTips.setVisibility(View.VISIBLE);
                        micHolder.emptySeatTips.setText(AppUtils.getStringRes(R.string.live_room_link_microphone_no_apply));
                    } else {
                        micHolder.emptySeatTips.setVisibility(View.INVISIBLE);
                    }
                    micHolder.emptySeatBtn.setVisibility(View.VISIBLE);
                    micHolder.emptySeatBtn.setOnClickListener(this::onRoomClick);
                }
            }
            return;
        }
        UserInfo2 micUser = (UserInfo2) item;
        // A user built by setRoomInfo without a cached record has a null iconUrl. Another cache
        // lookup is tried on each bind. If it fails, one stat report is sent and iconUrl becomes
        // the empty string, so later binds of the same object skip the report but keep the loading
        // name.
        if (micUser.getIconUrl() == null || micUser.getIconUrl().length() <= 0) {
            // 头像为空时，从缓存补全用户信息
            UserInfo2 tempUser = LiveRoomManager.getInstance().findRoomUser(micUser.getUserId(), null);
            if (null != tempUser) {
                micUser.setNickName(tempUser.getNickName());
                micUser.setIconUrl(tempUser.getIconUrl());
                micUser.setUserLiveLevel(tempUser.getUserLiveLevel());
                micUser.setAvatarFrame(tempUser.getAvatarFrame());
                micUser.setDrivingCarId(tempUser.getDrivingCarId());
                micUser.setCurrentCarImgUrl(tempUser.getCurrentCarImgUrl());
                micUser.setHeadDress(tempUser.getHeadDress());
                micUser.headDressType = tempUser.headDressType;
                micUser.headDressUrl = tempUser.headDressUrl;
            } else if (micUser.getIconUrl() == null) {
                // getUserId is parsed as a number, so a non-numeric id throws
                // NumberFormatException here.
                long userId = Long.parseLong(micUser.getUserId());
                String currentKey = UserInfoQueue.keys.getCurrentKey();
                LiveRoomManager.getInstance().reportSongStat(userId, currentKey, false);
                micUser.setIconUrl("");
            }
        }
        // The holder and its bound position are recorded for refreshUserById and refreshUser,
        // which rebind with this position directly.
        micHolder.micUser = micUser;
        micHolder.position = position;

        // Note: Update this reference in a Map for refreshing by ID later
        holdersByUserId.put(micUser.getUserId(), micHolder);

        // roomInfo is non-null here, because UserInfo2 items enter micUsers only inside
        // setRoomInfo's non-null branch. userAllowed is true when isBlocked reports the user. It
        // selects seated-style controls (hang-up and the "doing" status) over applicant-style
        // ones.
        final boolean ownedByMe = micUser.getUserId().equals(selfUserId);
        final boolean userAllowed = roomInfo.isBlocked(micUser.getUserId());
        micHolder.relayoutContainer.setVisibility(View.VISIBLE);
        micHolder.noApplyLayout.setVisibility(View.GONE);
        micHolder.actionButton.setEnabled(true);
        micHolder.rightLayout.setVisibility(View.VISIBLE);
        // On the host's rows, a user for whom isBlocked holds gets a mute icon that shows state
        // but only logs when clicked, plus hang-up. Any other user gets reject and accept.
        if (isHost) {
            // 我是主播，显示接受/拒绝申请按钮
            if (userAllowed) {
                micHolder.rightLayout.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setAlpha(1.0f);
                updateMuteIcon(micHolder, LiveRoomManager.getInstance().isUserMuted(micUser.getUserId()));
                micHolder.muteIcon.setOnClickListener(LinkMicAdapter::showMuteTip);
                micHolder.actionButton.setVisibility(View.VISIBLE);
                micHolder.actionButton.setText("挂断");
                micHolder.actionButton.setOnClickListener(v -> onHangUpClick(micUser, v));
            } else {
                micHolder.rightLayout.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setAlpha(1.0f);
                micHolder.muteIcon.setImageResource(R.drawable.icon_link_microphone_reject);  // 拒绝
                micHolder.muteIcon.setOnClickListener(v -> onKickClick(micUser, v));
                micHolder.actionButton.setVisibility(View.VISIBLE);
                micHolder.actionButton.setText("接受");
                micHolder.actionButton.setOnClickListener(v -> onAcceptClick(micUser, v));
                // Accept is disabled once the blocked ids reach total. With total 3, three ids
                // grey it out and two leave it enabled. A null id list leaves it enabled.
                if (roomInfo != null && roomInfo.getBlockedIds() != null &&
                        roomInfo.getBlockedIds().size() >= roomInfo.getTotal()) {
                    // 连麦位已满，不允许接受
                    micHolder.actionButton.setEnabled(false);
                } else {
                    micHolder.actionButton.setEnabled(true);
                }
            }
        } else {
            // 我是观众
            if (userAllowed) {
                // selfMuted is assigned the bound user's state here, even on another user's row.
                // onMuteToggleClick re-reads the state before acting, so it does not depend on
                // this value.
                micHolder.rightLayout.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setAlpha(1.0f);
                selfMuted = LiveRoomManager.getInstance().isUserMuted(micUser.getUserId());
                updateMuteIcon(micHolder, selfMuted);
                micHolder.muteIcon.setOnClickListener(v -> onMuteToggleClick(ownedByMe, micUser, micHolder, v));
                micHolder.rightLayout.setVisibility(View.VISIBLE);
                micHolder.actionButton.setText("挂断");
                micHolder.actionButton.setOnClickListener(v -> onHangUpSelfClick(ownedByMe, micUser, v));
                if (!ownedByMe) {
                    micHolder.actionButton.setVisibility(View.GONE);
                } else {
                    micHolder.actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Pending rows hide the mute icon. Only the viewer's own row shows the discard
                // button.
                if (!ownedByMe) {
                    micHolder.actionButton.setVisibility(View.GONE);
                } else {
                    micHolder.actionButton.setVisibility(View.VISIBLE);
                }
                micHolder.rightLayout.setVisibility(View.VISIBLE);
                micHolder.muteIcon.setVisibility(View.GONE);
                micHolder.actionButton.setText("放弃");
                micHolder.actionButton.setOnClickListener(v -> onDiscardClick(micUser, v));
            }
        }
        // Images load after the controls are set. The level comes from getSeatType when it is
        // positive; otherwise it is the level LiveRoomManager maps to the avatar frame. loadAvatar
        // then also writes to levelIcon, using the avatar frame.
        LiveMainActivity.loadUserIcon(micUser.getIconUrl(), micHolder.avatar);
        LiveMainActivity.loadGiftAnimation(micUser.getHeadDress(), micHolder.headFrame, micUser.headDressType);
        int userLevelId = micUser.getSeatType();
        if (userLevelId <= 0) {
            userLevelId = LiveRoomManager.getInstance().getLevelOf(micUser.getAvatarFrame());
        }
        LevelManager.fitImageToLevel(micHolder.levelIcon, userLevelId);
        LiveMainActivity.loadAvatar(micUser.getAvatarFrame(), micHolder.levelIcon);
        String userName = micUser.getNickName();
        String iconUrl = micUser.getIconUrl();
        // While iconUrl is null or empty, including the empty string set above after a failed
        // lookup, the name shows a loading text.
        if (iconUrl == null || iconUrl.length() <= 0) {
            userName = "用户信息加载中...";
        }
        micHolder.nameText.setText(userName);
        if (userAllowed) {
            micHolder.statusText.setText(R.string.link_microphone_doing);
        } else {
            micHolder.statusText.setText(R.string.link_microphone_apply);
        }
        micHolder.avatar.setOnClickListener(v -> onUserAvatarClick(micUser, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity as context and attachToRoot false, because RecyclerView
        // attaches the item view itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.live_room_link_microphone_item_layout, parent, false);
        return new LinkMicViewHolder(itemView);
    }

    /**
     * Returns null for the single tip row, the UserInfo2 at that index, or the Integer 1 for any
     * index past the list, which onBindViewHolder treats as the empty seat. A viewer with 2 users
     * and no seat or application has 3 rows, and position 2 returns 1.
     */
    @Nullable
    public Object getItem(int position) {
        if (!linkMicEnabled || !linkMicAllowed) {
            // 连麦未启用或无权限：只显示一个提示项
            return null;
        }
        if (null == micUsers) {
            return null;
        } else if (position >= micUsers.size()) {
            // 最后一项显示"连麦位空"提示
            return 1;
        }
        return micUsers.get(position);
    }

    // 设置房间信息 - 更新 linkMicEnabled 和 linkMicAllowed 状态
    public void setRoomInfo(SongList roomInfo) {
        // 自己是房主时，由活动中的房间状态决定是否允许连麦
        linkMicAllowed = true;
        // linkMicAllowed is settled before the rest is reset. It is true for everyone except the
        // room owner, whose value comes from activity.roomInfo.showTitle; a null activity or null
        // activity.roomInfo makes it false.
        if (roomInfo != null && roomInfo.getUserId() != null && roomInfo.getUserId().equals(selfUserId)) {
            linkMicAllowed = activity != null && activity.roomInfo != null && activity.roomInfo.showTitle;
        }
        // 清空旧的加载状态
        roomLoaded = false;
        // Derived flags and the list are cleared so nothing from the previous room survives, even
        // when the new data fails the checks below. The list object is reused, not replaced.
        isHost = false;
        selfOnMic = false;
        selfApplying = false;
        if (micUsers == null) {
            micUsers = new ArrayList<>();
        } else {
            micUsers.clear();
        }
        // 应用新房间数据
        this.roomInfo = roomInfo;
        if (null != roomInfo) {
            // Data is used only when getCount is 0, getMode is not 5, and the owner id is
            // non-empty and not "0". Otherwise roomLoaded stays false, getItemCount returns 0, and
            // linkMicEnabled keeps its earlier value.
            if (roomInfo.getCount() == 0 && roomInfo.getMode() != 5 &&
                    roomInfo.getUserId() != null && !roomInfo.getUserId().isEmpty()
                    && !roomInfo.getUserId().equals("0")) {
                // 更新连麦开关状态
                linkMicEnabled = roomInfo.getEnabled() && roomInfo.getTotal() > 0;
                // linkMicEnabled, set just above, needs getEnabled and a positive total. A total
                // of 0 turns it off even when enabled.
                roomLoaded = true;
                if (linkMicAllowed && linkMicEnabled) {
                    isHost = roomInfo.getUserId().equals(selfUserId);
                    // selfApplying is evaluated only when isAllowed fails, so at most one of the
                    // two flags is true. Either one removes the viewer's trailing empty row.
                    selfOnMic = roomInfo.isAllowed(selfUserId);
                    if (!selfOnMic) {
                        selfApplying = roomInfo.isBlocked(selfUserId);
                    }
                    // Every id in getBlockedIds gets a row. An id with no cached user gets a
                    // placeholder holding just the id and a null iconUrl, which onBindViewHolder
                    // later tries to fill. The current user's id is inserted at the front.
                    ArrayList<String> selectedIds = roomInfo.getBlockedIds();
                    if (null != selectedIds) {
                        for (String clientId : selectedIds) {
                            UserInfo2 newUser = LiveRoomManager.getInstance().findRoomUser(clientId, null);
                            if (newUser == null) {
                                newUser = new UserInfo2();
                                newUser.setUserId(clientId);
                                newUser.setIconUrl(null);
                            }
                            if (clientId.equals(selfUserId)) {
                                // 自己总是放第一个
                                micUsers.add(0, newUser);
                            } else {
                                micUsers.add(newUser);
                            }
                        }
                    }
                    // Only the host also gets rows for getAllowedIds, appended after the blocked
                    // ids. An id in both lists gets two rows, and holdersByUserId keeps whichever
                    // was bound last.
                    if (isHost) {
                        // 主播：追加 getAllowedIds 中的用户
                        ArrayList<String> allowedIds = roomInfo.getAllowedIds();
                        if (null != allowedIds) {
                            for (String clientId : allowedIds) {
                                UserInfo2 newUser = LiveRoomManager.getInstance().findRoomUser(clientId, null);
                                if (newUser == null) {
                                    newUser = new UserInfo2();
                                    newUser.setUserId(clientId);
                                    newUser.setIconUrl(null);
                                }

                                micUsers.add(newUser);
                            }
                        }
                    } else {
                        // A viewer who passes isAllowed but not isBlocked gets their own row at
                        // index 0. The !isBlocked check prevents a duplicate of the row the
                        // blocked-id loop would already have placed.
                        if (roomInfo.isAllowed(selfUserId) && !roomInfo.isBlocked(selfUserId)) {
                            // 观众：自己放在第一个
                            UserInfo2 user = LiveRoomManager.getInstance().findRoomUser(selfUserId, null);
                            if (user == null) {
                                user = new UserInfo2();
                                user.setUserId(selfUserId);
                                user.setIconUrl(null);
                            }
                            micUsers.add(0, user);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts mirror getItem: 0 before valid data, 1 tip row when disabled or not allowed, and
        // the list size for the host. A viewer gets one extra empty-seat row unless selfOnMic or
        // selfApplying, so 3 users give 3 rows while applying and 4 rows otherwise.
        if (!roomLoaded) {
            // 房间数据未加载，不显示任何项
            return 0;
        }
        if (!linkMicAllowed || !linkMicEnabled) {
            // 无权限或连麦未开启：只显示显示一个提示项
            return 1;
        }
        if (isHost) {
            // 主播：显示所有连麦位
            return micUsers == null ? 0 : micUsers.size();
        } else {
            // 观众：显示已占用的连麦位 + 可能的空位
            int spaceInfo = selfOnMic || selfApplying ? 0 : 1;
            return micUsers == null ? 1 : micUsers.size() + spaceInfo;
        }
    }

    /**
     * 刷新指定用户的麦位状态 - 按用户ID定位
     */
    public void refreshUserById(String clientId) {
        // Rebinds in place through onBindViewHolder instead of notifying the adapter. The map
        // entries are overwritten but never removed, so the id check skips a holder that has since
        // been bound to another user. Null or empty ids are ignored.
        if (clientId == null || clientId.isEmpty()) return;
        LinkMicViewHolder holder = holdersByUserId.get(clientId);
        if (holder != null && holder.micUser != null && holder.micUser.getUserId().equals(clientId)) {
            onBindViewHolder(holder, holder.position);
        }
    }

    /**
     * 刷新指定用户的麦位状态 - 按用户对象定位
     */
    public void refreshUser(UserInfo2 currentUser) {
        // Uses the same lookup and guard as refreshUserById, keyed by the passed user's id. The
        // row is redrawn from the list entry at the holder's stored position, not from the
        // argument.
        if (null == currentUser) return;
        // 使用 CID 作为唯一标识直接查找 ViewHolder
        LinkMicViewHolder holder = holdersByUserId.get(currentUser.getUserId());
        if (holder != null && holder.micUser != null && holder.micUser.getUserId().equals(currentUser.getUserId())) {
            onBindViewHolder(holder, holder.position);
        }
    }

    /**
     * Used as the host's mute-icon click handler; it only writes a debug log.
     */
    private static void showMuteTip(View view) {
        AppLog.getInstance().logDebug("主麦者，点击禁言按钮");
    }

    /**
     * Views are looked up once per inflated item. micUser and position are filled on each bind for
     * the refresh methods.
     */
    private class LinkMicViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        LinearLayout micLayout;
        ImageView avatar;
        SVGAImageView headFrame;
        View titleLayout;
        ImageView levelIcon;
        TextView nameText;
        TextView statusText;
        ImageView muteIcon;
        LinearLayout rightLayout;
        Button actionButton;
        LinearLayout emptySeatBtn;         // Empty position button
        TextView emptySeatTips;
        RelativeLayout noApplyLayout;      // No-apply layout
        RelativeLayout relayoutContainer;
        UserInfo2 micUser;
        int position = 0;

        public LinkMicViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootBgLayout);
            micLayout = itemView.findViewById(R.id.lmLayout);
            avatar = itemView.findViewById(R.id.iv_lm);
            headFrame = itemView.findViewById(R.id.iv_headFrame);
            titleLayout = itemView.findViewById(R.id.k_lm_title_layout);
            levelIcon = itemView.findViewById(R.id.iv_user_lv);
            nameText = itemView.findViewById(R.id.tv_title);
            statusText = itemView.findViewById(R.id.tv_status);
            muteIcon = itemView.findViewById(R.id.iv_lm_mute);
            rightLayout = itemView.findViewById(R.id.lmRightLayout);
            actionButton = itemView.findViewById(R.id.lmBtn);
            emptySeatBtn = itemView.findViewById(R.id.link_microphone_empty_position_btn);
            emptySeatTips = itemView.findViewById(R.id.link_microphone_empty_tips_tv);
            noApplyLayout = itemView.findViewById(R.id.link_microphone_head_no_apply);
            relayoutContainer = itemView.findViewById(R.id.lmRelayout);
        }
    }

    public void release() {
        // Nothing to release for now
    }
}
