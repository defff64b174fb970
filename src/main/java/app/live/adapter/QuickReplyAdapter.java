/*
 * Lists quick-reply phrases in a RecyclerView and reports taps to a QuickReplyListener. When the
 * filter equals the custom-quick-message string, an extra first row prompting to add a custom
 * phrase comes before the replies and shifts them down by one. With any other filter, the rows map
 * straight onto the list.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import java.util.List;

import app.gift2.MediaRef;
import app.util2.AppUtils;

public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.QuickReplyHolder> {
    private List<MediaRef> replies;
    private QuickReplyListener listener;
    private String filter;
    private Context context;

    public QuickReplyAdapter(Context context, String filter, List replies, QuickReplyListener listener) {
        this.context = context;
        this.filter = filter;
        this.replies = replies;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final QuickReplyHolder holder, final int position) {
        // Example: with the custom filter and three replies, getItemCount is 4, row 0 is the
        // prompt and row 2 shows reply 1.
        if (position >= 0 && getItemCount() > position) {
            final boolean isReply;
            if (AppUtils.getStringRes(R.string.live_room_custom_quick_message).equals(filter)) {
                if (position == 0) {
                    isReply = false;
                    holder.replyView.setText("+ 添加自定义语句");
                    holder.replyView.setTextColor(AppUtils.getColorCompat(R.color.TextColorDullGray2));
                } else {
                    isReply = true;
                    // Each reply's text comes from its getUrl value, and a tap sends back the text
                    // shown.
                    holder.replyView.setText(replies.get(position - 1).getUrl());
                    holder.replyView.setTextColor(AppUtils.getColorCompat(R.color.TextColorBlack));
                }
            } else {
                isReply = true;
                holder.replyView.setText(replies.get(position).getUrl());
                holder.replyView.setTextColor(AppUtils.getColorCompat(R.color.TextColorBlack));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    // isReply is fixed at bind time, so the prompt row opens the custom editor and
                    // every other row selects its phrase. The listener must not be null.
                    if(isReply) {
                        listener.onReplySelected(holder.replyView.getText().toString());
                    } else {
                        listener.onCustomReplyClick();
                    }
                 }
             });
        }
    }

    @Override
    public QuickReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_reply_content_item, parent, false);

        return new QuickReplyHolder(view);
    }

    /**
     * Only swaps the filter and the list; callers must call notifyDataSetChanged for the rows to
     * change. The list must not be null, since getItemCount reads its size.
     */
    public void setData(String type, List datas) {
        filter = type;
        replies = datas;
    }

    class QuickReplyHolder extends RecyclerView.ViewHolder {

        View container;
        TextView replyView;

        public QuickReplyHolder(View v) {
            super(v);
            container = v;
            replyView = (TextView) v.findViewById(R.id.replyText);
        }
    }

    @Override
    public int getItemCount() {
        return AppUtils.getStringRes(R.string.live_room_custom_quick_message).equals(filter)? replies.size() + 1 : replies.size();
    }

    public interface QuickReplyListener {
         void onReplySelected(String reply);

         void onCustomReplyClick();
    }
}
