/*
 * Feeds a grid of room managers from a caller-owned list of UserInfo2, reusing cell views through
 * a ManagerViewHolder stored in each view's tag. Each cell shows the nickname, the avatar and an
 * optional head dress: an SVGA animation when headDressType is 1, otherwise a still image. An
 * avatar tap reports the user's id and nickname to MemberClickListener. The creator tag appears
 * only on the first cell, and only when that user's id equals the id given at construction.
 */
package app.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

import app.download2.SvgaLoader;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.room.callback.MemberClickListener;
import app.util2.DataCacheUtil;

public class RoomManagerAdapter extends BaseAdapter {
    private ArrayList<UserInfo2> items;
    private MemberClickListener itemListener;
    private String currentId;

    /**
     * The list is kept by reference, so changes the caller makes appear after the grid refreshes;
     * the GridView argument is not stored.
     */
    public RoomManagerAdapter(ArrayList<UserInfo2> userInfos, MemberClickListener listener, GridView leaderboardGridView, String userId) {
        items = userInfos;
        itemListener = listener;
        currentId = userId;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id.
        return arg0;
    }

    private class ManagerViewHolder {
        ImageView avatar;
        SVGAImageView frame;
        TextView nameText;
        TextView tagText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        View view;
        ManagerViewHolder holder = null;
        // A new cell is inflated without a parent and given a holder in its tag; a reused cell
        // gets its holder back from that tag.
        if (convertView == null) {
            holder = new ManagerViewHolder();
            view = LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_room_manager_item,
                    null);
            holder.avatar = view.findViewById(R.id.ivHead);
            holder.frame = view.findViewById(R.id.iv_headFrame);
            holder.nameText = view.findViewById(R.id.tvName);
            holder.tagText = view.findViewById(R.id.createrTagView);
            view.setTag(holder);
        } else {
            holder = (ManagerViewHolder) convertView.getTag();
            view = convertView;
        }
        bindHolder(holder, position);
        return view;
    }

    private void bindHolder(ManagerViewHolder holder, final int position) {
        final UserInfo2 userInfo = items.get(position);
        // Null entries are not bound.
        if (userInfo != null) {
            holder.nameText.setText(userInfo.getNickName());
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(userInfo, view);
                }
            });
            loadAvatar(holder.avatar, position);
            bindFrame(holder.frame, position);

            // The tag needs both a matching id and position 0; the same user found at another
            // position shows no tag.
            if (currentId != null && currentId.equals(userInfo.getUserId()) && position == 0) {
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
        }
    }

    private void bindFrame(SVGAImageView imageView, int position) {
        UserInfo2 holderItem = items.get(position);

        // A null or blank head dress hides the frame and clears its drawable, so a reused cell
        // does not keep another user's frame.
        if (holderItem == null ||
                holderItem.getHeadDress() == null ||
                holderItem.getHeadDress().trim().length() <= 0) {
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageDrawable(null);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        String defaultPath = DataCacheUtil.INSTANCE.getAppImagePath(holderItem.getHeadDress());

        if (holderItem.headDressType == 1) {
            SvgaLoader.Companion companion = SvgaLoader.Companion;
            companion.loadSvgaWithoutGlide(holderItem.getHeadDress(), defaultPath, imageView);
        } else {
            ImageLoader.loadWithPlaceholder(
                    imageView,
                    holderItem.getHeadDress(),
                    defaultPath,
                    -1
            );
        }
    }

    private void loadAvatar(ImageView imageView, int position) {
        UserInfo2 holderItem = items.get(position);
        // The avatar uses the cache path worked out from the icon URL, with the default user icon
        // as a placeholder.
        String defaultPath = DataCacheUtil.INSTANCE.getAppImagePath(holderItem.getIconUrl());
        ImageLoader.loadWithPlaceholder(imageView, holderItem.getIconUrl(), defaultPath, R.drawable.user_default_icon);
    }

    private void onItemClick(UserInfo2 userInfo, View paramView) {
        if (itemListener != null) {
            itemListener.onMemberClick(userInfo.getUserId(), userInfo.getNickName());
        }
    }

}
