/*
 * Fills ListView rows for a list of comment records (SongMetadata) and reuses rows through a
 * holder stored in each view's tag. Each row shows an avatar loaded from the artist field, a
 * nickname from composer, and a date from genre. The comment text comes from lyricist, with a "回复
 * name:" prefix when publisher is non-empty; the name in that prefix is drawn in gray. Taps on the
 * avatar or the comment button report the row position to CommentListener. The last row hides its
 * divider.
 */
package album;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.export.model.SongMetadata;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.List;

//评论列表
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private List<SongMetadata> comments;// 信息集合

    /**
     * Shared scratch field that getView overwrites on every call; it only refers to the row being
     * built during that call.
     */
    private CommentViewHolder holder = null;
    CommentListener listener;

    public CommentAdapter(Context context, ListView lv, List<SongMetadata> comments, CommentListener listener) {
        this.context = context;
        this.listView = lv;
        this.comments = comments;
        this.listener = listener;
    }

    public class CommentViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView dateText;
        TextView commentText;
        ImageView commentButton;
        ImageView splitLine;
    }

    /**
     * Rebinds every view and listener on each call, so a recycled row shows no content left over
     * from its previous position.
     */
    private void bindView(CommentViewHolder holder, final int position) {

        SongMetadata info = comments.get(position);
        ImageLoader.loadWithPlaceholder(holder.avatar, info.getArtist(), DataCacheUtil.INSTANCE.getAppImagePath(info.getArtist()), R.drawable.user_default_icon);
        holder.nickName.setText(info.getComposer());
        if (info.getPublisher() != null && info.getPublisher().length() > 0) {
            // The prefix "回复 " is three characters long, so the gray span runs from 3 to 3 plus
            // the name length. For example, publisher "Tom" gives "回复 Tom:hi", and the span covers
            // indices 3 to 6, which is "Tom"; the colon keeps the default color.
            String text = "回复 " + info.getPublisher() + ":" + info.getLyricist();
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(AppUtils.getColorCompat(R.color.TextColorDullGray)), 3, info.getPublisher().length() + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.commentText.setText(spannableString);
        } else {
            holder.commentText.setText(info.getLyricist());
        }

        holder.dateText.setText(info.getGenre());

        // 最后一项不显示分割线
        if (position == comments.size() - 1) {
            holder.splitLine.setVisibility(View.GONE);
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
        }
        // New listeners are attached on each bind so the final position captured here belongs to
        // the row's current item, not to the item it showed before being recycled.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(position);
            }
        });
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(position);
            }
        });
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. The adapter does not override hasStableIds, so these ids are not
        // used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.album_comment_list_item, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.headview_iv);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            holder.commentButton = (ImageView) convertView.findViewById(R.id.comment_btn_iv);
            holder.splitLine = (ImageView) convertView.findViewById(R.id.split_line);
            // The holder is stored in the tag so a recycled convertView can skip the findViewById
            // lookups on later calls.
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

}
