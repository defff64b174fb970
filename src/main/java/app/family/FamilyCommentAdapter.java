/*
 * Binds a list of SongDetail records to ListView rows, keeping each row's child views in a holder
 * stored as the row's tag so recycled rows skip the lookups. getView reuses or builds that holder
 * and hands it to bindComment. bindComment fills the texts, starts the icon load and wires click
 * handlers back to the CommentCallback given at construction. setComments only swaps the list
 * reference, so a notifyDataSetChanged call should follow it; that call may come from any thread.
 */
package app.family;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.model.SongDetail;
import app.http.CommentCallback;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

public class FamilyCommentAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound last.
     */
    private CommentHolder holder = null;

    // 家族频道
    private List<SongDetail> commentList = null;

    //评论事件监听器
    private CommentCallback actionListener;

    private ListView listView;

    private class CommentHolder {
        ImageView iconView;
        TextView userNameView;
        TextView dateView;
        TextView contentView;
        ImageView commentBtn;
    }

    public FamilyCommentAdapter(Context aContext, ListView listView, CommentCallback l) {
        context = aContext;
        this.listView = listView;
        this.actionListener = l;
    }

    /**
     * Both click listeners are replaced on each bind, so a recycled row reports the record and
     * position it now shows. Fields map as they stand: sortKey gives the icon, playUrl the user
     * name, artist the date and cover the content.
     */
    private void bindComment(CommentHolder holder, final int position) {
        final SongDetail comment = commentList.get(position);
        ImageLoader.loadWithPlaceholder(holder.iconView, comment.getSortKey(), DataCacheUtil.INSTANCE.getAppImagePath(comment.getSortKey()),
                R.drawable.user_default_icon);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this record's title to the callback's onError.
                actionListener.onError(comment.getTitle());
            }
        });
        holder.userNameView.setText(comment.getPlayUrl());
        holder.dateView.setText(comment.getArtist());
        holder.contentView.setText(comment.getCover());
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position lets the listener find the same row again in this adapter.
                actionListener.onCommentSent(comment.getSongId(), comment.getPlayUrl(), comment.getCover(), position);
            }
        });
    }

    @Override
    public int getCount() {
        if (commentList == null) {
            return 0;
        }
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        if (commentList == null) {
            return null;
        }
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (CommentHolder) convertView.getTag();

        } else {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_comment_item, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.userNameView = (TextView) convertView.findViewById(R.id.userNameView);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
            holder.contentView = (TextView) convertView.findViewById(R.id.contentView);
            holder.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
            // Set only when the row is first inflated; nothing in this adapter hides the button
            // again.
            holder.commentBtn.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        }
        bindComment(holder, position);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the base refresh is posted instead of run, since views may only
        // change on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshComments());
        }
    }

    /**
     * Calls the base implementation without the thread check; reached only from the task posted to
     * the main thread.
     */
    private void refreshComments() {
        super.notifyDataSetChanged();
    }

    public void setComments(List<SongDetail> comments) {
        this.commentList = comments;
    }
}
