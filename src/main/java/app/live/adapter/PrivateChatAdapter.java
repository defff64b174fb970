/*
 * Shows private chat conversations in a RecyclerView, one row per PrivateChat, taken from a
 * private copy of the list given to it. When a row with no image is bound, the adapter fills it in
 * from LiveRoomManager's room-user lookup. It remembers each bound holder under the chat's
 * getSongId() key, and it sends avatar taps and row taps to the GestureListener. refreshItem uses
 * that map to rebind only the row of a user whose details arrive later. setItems replaces the copy
 * without telling the RecyclerView.
 */
package app.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;

import app.emoji.data.Emoji;
import app.gift2.PrivateChat;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LiveRoomManager;
import app.room.callback.GestureListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

/**
 * 私聊列表适配器
 */
public class PrivateChatAdapter extends RecyclerView.Adapter {

    private Activity activity = null;
    private ArrayList<PrivateChat> items = null;
    private RecyclerView recyclerView = null;
    private GestureListener itemListener = null;
    /**
     * Keyed by getSongId(); binding the same id again overwrites the entry. A recycled holder can
     * still sit under its old key, which is why refreshItem checks holder.item before rebinding.
     */
    private final HashMap<String, ChatViewHolder> holders = new HashMap<>();

    private class ChatViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView avatar;
        SVGAImageView frame;
        TextView charNum;

        ImageView levelImage;
        TextView userName;
        TextView chatText;
        TextView timeText;

        /**
         * Set on every bind so that refreshItem can rebind this holder at the same position.
         */
        PrivateChat item;
        int position;

        public ChatViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            avatar = itemView.findViewById(R.id.iv_headImage);
            frame = itemView.findViewById(R.id.iv_headFrame);
            charNum = itemView.findViewById(R.id.iv_charNum);

            levelImage = itemView.findViewById(R.id.iv_levelImage);
            userName = itemView.findViewById(R.id.tv_userName);
            timeText = itemView.findViewById(R.id.tv_time);
            chatText = itemView.findViewById(R.id.tv_chat);
        }
    }

    /**
     * The given list is copied, so later changes to the caller's list do not show here; a null
     * list gives an empty adapter.
     */
    public PrivateChatAdapter(Activity act, RecyclerView listView,
                              ArrayList<PrivateChat> chatItems,
                              GestureListener listener) {
        activity = act;
        items = new ArrayList<PrivateChat>();
        if (chatItems != null) {
            items.addAll(chatItems);
        }
        recyclerView = listView;
        itemListener = listener;
    }

    private void onItemClick(PrivateChat info, View view) {
        if (itemListener != null) {
            itemListener.onNameChanged(info.getSongId(), null);
        }
    }

    /**
     * Passes the position this holder had when it was bound.
     */
    private void onFollowClick(int associatedIndex, View view) {
        if (itemListener != null) {
            itemListener.onIndexChanged(associatedIndex);
        }
    }

    private void bindAvatar(int position, ImageView levelImage, ImageView avatar, SVGAImageView frame,
                            PrivateChat holderItem) {
        // The cache path is worked out from the image URL and used as the local fallback for the
        // same image.
        String defaultPath = DataCacheUtil.INSTANCE.getAppImagePath(holderItem.getImageUrl());
        loadAvatar(avatar, holderItem.getImageUrl(), position, defaultPath);
    }

    /**
     * Items with no image are filled in from the room's user lookup, and the PrivateChat is changed
     * in place.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        // Rows past the list are left unbound.
        if (position < items.size()) {
            PrivateChat info = items.get(position);
            ChatViewHolder holder = (ChatViewHolder) holder0;

            // 补充用户信息
            if (info.getImageUrl() == null ||
                    info.getImageUrl().length() <= 0) {
                UserInfo2 userInfo = LiveRoomManager.getInstance()
                        .findRoomUser(info.getSongId(), null);

                // The found user's details are written into the PrivateChat itself, so later binds
                // of this item skip the lookup because it now has an image.
                if (userInfo != null) {
                    info.setName(userInfo.getNickName());
                    info.setImageUrl(userInfo.getIconUrl());
                    info.setCount(userInfo.getUserLiveLevel());
                    info.setTipText(userInfo.getAvatarFrame());
                    info.setNote(userInfo.getHeadDress());
                    info.flag = userInfo.headDressType;
                } else if (info.getImageUrl() == null) {
                    long userId = Long.parseLong(info.getSongId());
                    String reason = UserInfoQueue.keys.getReason();
                    LiveRoomManager.getInstance().reportSongStat(userId, reason, false);
                    info.setImageUrl("");
                }
            }

            holder.item = info;
            holder.position = position;
            holders.put(info.getSongId(), holder);

            bindAvatar(position, holder.levelImage, holder.avatar, holder.frame, info);

            if (holder.avatar != null) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(info, view);
                    }
                });
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowClick(position, v);
                }
            });

            // 是否消息已读，未读标记消息数
            if (info.getStatus() > 0) {
                if (info.getStatus() > 99) {
                    holder.charNum.setText(AppUtils.getStringRes(R.string.live_room_private_chat_more_num));
                } else {
                    holder.charNum.setText(info.getStatus() + "");
                }

                holder.charNum.setVisibility(View.VISIBLE);
            } else {
                holder.charNum.setVisibility(View.GONE);
            }

            holder.userName.setText(info.getName());
            holder.timeText.setText(info.getLyricUrl());
            holder.chatText.setText(Emoji.replaceWithEmojis(activity, holder.chatText, info.getSingerName()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.live_room_private_chat_list_item_layout, parent, false);
        return new ChatViewHolder(view);
    }

    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public PrivateChat getItemAt(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    /**
     * No notify call is made here, so the caller has to refresh the RecyclerView after replacing
     * the items.
     */
    public void setItems(ArrayList<PrivateChat> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void refreshItem(UserInfo2 userInfo) {
        if (userInfo == null) return;

        // Only a holder still bound to this user's id is rebound; a holder that has since been
        // recycled for another chat is skipped.
        ChatViewHolder holder = holders.get(userInfo.getUserId());
        if (holder != null && holder.item != null &&
                holder.item.getSongId().equals(userInfo.getUserId())) {
            // Calls the bind method directly, so the existing views are updated in place without
            // going through the RecyclerView's notify path.
            onBindViewHolder(holder, holder.position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    private void loadAvatar(ImageView imageView, String imageUrl, int position, String defaultPath) {
        // Layouts that lack the avatar view are skipped.
        if (imageView == null) return;
        ImageLoader.loadWithPlaceholder(imageView, imageUrl, defaultPath, R.drawable.user_default_icon);
    }

    public void onReset() {
    }

}
