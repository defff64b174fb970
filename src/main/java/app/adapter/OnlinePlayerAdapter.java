/*
 * Supplies rows for a ListView that mixes three kinds of entries held in one untyped list.
 * SongDetail entries render as comment rows, RankedItem entries as chorus-partner rows, and
 * anything else, such as the strings from setTextList, as a loading row whose layout is hidden.
 * Each of setChorusList, setCommentList and setTextList replaces the whole list without redrawing,
 * so notifyDataSetChanged must follow. getView dispatches on the runtime type of each entry.
 * Clicks go to the PlayerEventListener given at construction, and currentUserId together with
 * allowDelete decide whether a comment offers deletion.
 */
package app.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import app.image.ImageLoader;
import app.model.RankedItem;
import app.order.SongDetail;
import app.playerbridge.PlayerEventListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

/**
 * 在线播放界面列表适配器
 */

public class OnlinePlayerAdapter extends BaseAdapter {

    /**
     * Compared with the trimmed getSingerName of each comment in isOwnComment; while null, no
     * comment counts as the user's own.
     */
    private String currentUserId = null;

    /**
     * When true, every comment row shows its delete button, whoever wrote the comment.
     */
    private boolean allowDelete = false;

    public void setCurrentUserId(String uid) {
        currentUserId = uid;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    /**
     * View references for a chorus row, looked up once in createChorusView and stored on the row
     * under the tag key R.id.tag_online_player_chorus, so a recycled row skips findViewById.
     */
    private class ChorusHolder {
        MyCircleImageView avatarView = null;
        TextView nameView = null;
        ImageView sexView = null;
        TextView sendTimeView = null;
        TextView supportCountView = null;
        TextView listenCountView = null;
    }

    /**
     * Stored under R.id.tag_online_player_loading; holds only the layout that bindLoadingItem
     * hides.
     */
    private class LoadingHolder {
        LinearLayout loadingLayout;
    }

    /**
     * Stored under R.id.tag_online_player_comments by createCommentView.
     */
    private class CommentHolder {
        private MyCircleImageView avatarView = null;
        private TextView nameView = null;
        private TextView dateView = null;
        private TextView contentView = null;
        private ImageView commentButton = null;
        private ImageView deleteButton = null;
    }


    private Context context = null;
    private PlayerEventListener listener = null;

    /**
     * Stays null until one of the set*List methods runs; getCount reports 0 while it is null, so
     * getView is not asked for rows before then.
     */
    private ArrayList<Object> items = null;
    private ListView listView;

    public OnlinePlayerAdapter(Context context, ListView listView, PlayerEventListener listener) {
        super();
        this.context = context;
        this.listView = listView;
        this.listener = listener;
    }

    /**
     * Each row type uses its own tag key. A recycled comment or loading row therefore yields a
     * null ChorusHolder here and is replaced by a freshly inflated chorus view rather than being
     * cast to the wrong holder.
     */
    private View bindChorusItem(View convertView, final int position) {

        ChorusHolder holder = null;
        if (convertView != null)
            holder = (ChorusHolder) convertView.getTag(R.id.tag_online_player_chorus);
        if (convertView == null || holder == null) {
            convertView = createChorusView();
            holder = (ChorusHolder) convertView.getTag(R.id.tag_online_player_chorus);
        }

        // getView routes only RankedItem entries here, so this cast matches the entry's type.
        RankedItem item = (RankedItem) items.get(position);
        if (item == null || holder == null)
            return convertView;

        // The avatar image comes from getLabel, and getCategory is the id reported when the avatar
        // is tapped.
        loadAvatar(position, item.getLabel(), holder.avatarView, item.getCategory());

        holder.nameView.setText(item.getImageUrl());
        // A detail URL of exactly "0" selects the boy icon; any other value, null included,
        // selects the girl icon.
        if ("0".equals(item.getDetailUrl()))
            holder.sexView.setBackgroundResource(R.drawable.sex_boy);
        else
            holder.sexView.setBackgroundResource(R.drawable.sex_girl);

        // The rank sits between two string resources, so a rank of 12 shows as the detail_look
        // text, then "12", then the detail_people text.
        holder.sendTimeView.setText(AppUtils.getStringRes(R.string.detail_look) + item.getRank() + AppUtils.getStringRes(R.string.detail_people));
        holder.sendTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    // Arguments are passed in a different order: the new item receives getCategory
                    // as uid and getLabel as label.
                    listener.onSearchResult(item.getName(), item.getRank(), buildChorusInfo(item
                            .getCategory(), item.getImageUrl(), item.getLabel(), item.getRank()));
                }
            }
        });
        // String concatenation turns each count into text before setText.
        holder.supportCountView.setText(item.getLikeCount() + "");
        holder.listenCountView.setText(item.getLevel() + "");

        return convertView;
    }

    /**
     * The fields end up in different slots, so the receiver reads the source item's category from
     * note and its label from category. Rank and image URL keep their names.
     */
    private RankedItem buildChorusInfo(String uid, String imageUrl, String label, int rank) {
        RankedItem item = new RankedItem();
        item.setNote(uid);
        item.setImageUrl(imageUrl);
        item.setCategory(label);
        item.setRank(rank);
        return item;
    }

    /**
     * Works like bindChorusItem but keys on R.id.tag_online_player_comments, so only rows built by
     * createCommentView are reused.
     */
    private View bindCommentItem(View convertView, final int position) {

        CommentHolder holder = null;
        if (convertView != null)
            holder = (CommentHolder) convertView.getTag(R.id.tag_online_player_comments);
        if (convertView == null || holder == null) {
            convertView = createCommentView();
            holder = (CommentHolder) convertView.getTag(R.id.tag_online_player_comments);
        }

        final SongDetail com = (SongDetail) items.get(position);
        if (com == null || holder == null)
            return convertView;

        // The cover URL serves as the avatar, and the singer name is the user id reported on
        // avatar taps and checked by isOwnComment.
        loadAvatar(position, com.getCoverUrl(), holder.avatarView, com.getSingerName());
        holder.nameView.setText(com.getAlbumName());

        holder.dateView.setText(com.getLrcUrl());
        holder.contentView.setText(com.getFileUrl());
        // The long press reports the row position through onStatus. It returns true, consuming the
        // press, only when a listener exists.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onStatus(position);
                    return true;
                } else
                    return false;
            }
        });

        // Sends the song id together with the shown name and content text.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onDetails(com.getSongId(), com.getAlbumName(), com.getFileUrl());
            }
        });
        // Both branches set visibility because rows are recycled. Without the GONE branch, a
        // button made visible for an earlier owned comment would stay on rows the user may not
        // delete.
        if (allowDelete || isOwnComment(com)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The position is captured at bind time. After the list changes, it stays
                    // correct only once the row has been rebound by a data-set change.
                    if (listener != null)
                        listener.onProgress(position);
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Serves every entry that is neither SongDetail nor RankedItem. The info layout is hidden on
     * each bind, whether the view is new or recycled.
     */
    private View bindLoadingItem(View convertView, int position) {

        LoadingHolder holder = null;
        if (convertView != null)
            holder = (LoadingHolder) convertView.getTag(R.id.tag_online_player_loading);
        if (convertView == null || holder == null) {
            holder = new LoadingHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.userspace_data_error_item, null);
            holder.loadingLayout = (LinearLayout) convertView.findViewById(R.id.load_info_layout);
            convertView.setTag(R.id.tag_online_player_loading, holder);
        }
        holder.loadingLayout.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Inflates the chorus layout without a parent and attaches the holder under the chorus tag
     * key, which bindChorusItem then reads back.
     */
    private View createChorusView() {
        ChorusHolder holder = new ChorusHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.chorus_details_list_item, null);
        holder.avatarView = (MyCircleImageView) convertView.findViewById(R.id.partner_head_img);
        holder.nameView = (TextView) convertView.findViewById(R.id.partner_name_tv);
        holder.sexView = (ImageView) convertView.findViewById(R.id.partner_sex_img);
        holder.sendTimeView = (TextView) convertView.findViewById(R.id.partner_send_time_tv);
        holder.supportCountView = (TextView) convertView.findViewById(R.id.supportCountViewTest);
        holder.listenCountView = (TextView) convertView.findViewById(R.id.listenCountTv);

        convertView.setTag(R.id.tag_online_player_chorus, holder);
        return convertView;
    }

    private View createCommentView() {
        CommentHolder holder = new CommentHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.online_palyer_comment_item, null);
        holder.avatarView = (MyCircleImageView) convertView.findViewById(R.id.iconView);
        holder.nameView = (TextView) convertView.findViewById(R.id.userNameView);
        holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
        holder.contentView = (TextView) convertView.findViewById(R.id.contentView);
        holder.commentButton = (ImageView) convertView.findViewById(R.id.commentBtn);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.delCommentBtn);
        convertView.setTag(R.id.tag_online_player_comments, holder);
        return convertView;
    }

    /**
     * Only the comment's singer name is trimmed, so " 42 " matches a user id of "42", but "42"
     * does not match " 42".
     */
    private boolean isOwnComment(SongDetail comment) {
        return (currentUserId != null) && (comment.getSingerName() != null) && comment.getSingerName().trim().equals(currentUserId);
    }

    private void notifyUserClicked(String uid, View v) {
        if (listener != null)
            listener.onMessage(uid);
    }

    /**
     * The local cache path is derived from the URL, and ImageLoader receives both along with the
     * default user icon. The click listener is replaced on every bind so that a recycled avatar
     * reports the current row's user.
     */
    private void loadAvatar(int position, String iconUrl, ImageView avatarView, String user) {
        String local = DataCacheUtil.INSTANCE.getAppImagePath(iconUrl);
        ImageLoader.loadWithPlaceholder(avatarView,iconUrl,local,R.drawable.user_default_icon);

        if (avatarView != null) {
            avatarView.setOnClickListener(view -> notifyUserClicked(user, view));
        }

    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are simply the positions.
        return arg0;
    }

    /**
     * SongDetail is tested first, then RankedItem; every other type falls through to the loading
     * row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View newView = null;
        if (items.get(position) instanceof SongDetail)
            newView = bindCommentItem(convertView, position);
        else if (items.get(position) instanceof RankedItem)
            newView = bindChorusItem(convertView, position);
        else
            newView = bindLoadingItem(convertView, position);
        return newView;
    }


    /**
     * When called on the main looper's thread, this notifies at once. From any other thread it
     * posts a call to the private helper, which invokes the base method directly so that the
     * thread check does not run a second time.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }
    }

    /**
     * Clears and refills the same list object rather than replacing it. Null or empty input leaves
     * the list empty, and getCount then reports 0.
     */
    public void setChorusList(ArrayList<RankedItem> data) {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<Object>();

        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    public void setCommentList(ArrayList<SongDetail> data) {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<Object>();

        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    /**
     * Strings match neither entry type, so each one renders as a loading row.
     */
    public void setTextList(ArrayList<String> data) {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<Object>();

        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

}
