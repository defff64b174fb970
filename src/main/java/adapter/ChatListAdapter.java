package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import app.emoji.entity.MessageItem;
import app.image.ImageLoader;
import app.room.callback.TitleListener;

/**
 * The chat list: a row per conversation with the other user's avatar and name, the last
 * message, its time and the unread count. Tapping the avatar hands the user's id to the
 * listener. Avatars are not loaded while the list flings.
 */
public class ChatListAdapter extends BaseAdapter {

    private final Context context;
    private List<MessageItem> items;
    private final ListView listView;
    private TitleListener listener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ChatListAdapter(Context context, List<MessageItem> items, ListView listView, TitleListener listener) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.listener = listener;
    }

    public void setData(List<MessageItem> items) {
        this.items = items;
    }

    /** Takes the list's scroll state; on coming to rest the visible rows are drawn again. */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    /** Lets go of the list and the listener when the screen closes. */
    public void release() {
        listener = null;
        items = null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
        }
        final MessageItem item = items.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        ((TextView) convertView.findViewById(R.id.chat_item_name)).setText(item.getSender());
        ((TextView) convertView.findViewById(R.id.chat_item_message)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.chat_item_time)).setText(item.getSortKey());
        TextView unread = (TextView) convertView.findViewById(R.id.chat_item_unread);
        unread.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(item.getCount()));
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ImageLoader.loadUrlWithPlaceholder(avatar, item.getPreview(), R.drawable.user_default_icon);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTextSubmit(item.getKey());
                }
            }
        });
        return convertView;
    }
}
