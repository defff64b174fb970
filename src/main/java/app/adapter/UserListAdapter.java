/*
 * Shows user rows, each with an avatar loaded from baseUrl joined to the entry's url, the entry's
 * name and a button. Pressing the button reports the row position to the OnUnblockListener given
 * in the constructor; the adapter never removes the entry itself. setItems swaps the list without
 * redrawing, so callers follow it with notifyDataSetChanged, which may be called from any thread
 * and runs the base notification on the main thread.
 */
package app.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.NamedRef;

import java.util.ArrayList;

import app.util2.DataCacheUtil;

import app.image.ImageLoader;

public class UserListAdapter extends BaseAdapter {
    private ArrayList<NamedRef> items;
    private Context context;
    private ListView listView;
    /**
     * Prefix joined to each entry's url with no separator, so "a/" and "b.png" give "a/b.png".
     */
    private String baseUrl;

    public UserListAdapter(Context context, ArrayList<NamedRef> items, ListView listView, String baseUrl,
                           OnUnblockListener listener) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    public void setItems(ArrayList<NamedRef> items) {
        this.items = items;
    }

    public class UserViewHolder {
        ImageView avatarImage;
        TextView nameText;
        Button unblockButton;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        UserViewHolder holder;
        if (convertView == null) {
            holder = new UserViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.barrage_shield_user_list_item_layout, null);

            holder.avatarImage = (ImageView) view.findViewById(R.id.userIcon);
            holder.nameText = (TextView) view.findViewById(R.id.user_name_tv);
            holder.unblockButton = (Button) view.findViewById(R.id.relieve_btn);
            // The holder is stored as the tag so recycled views skip the child lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UserViewHolder) view.getTag();
        }
        this.bindView(holder, position);
        return view;
    }

    private void bindView(UserViewHolder holder, final int position) {
        NamedRef item = items.get(position);
        // A null entry skips the avatar and name, so a recycled row keeps them, but the button is
        // still wired below.
        if (item != null) {
            // A null url is concatenated as the text "null", so the loader gets baseUrl
            // followed by "null".
            String path = baseUrl + item.url;
            // The fallback image path is derived from the full avatar path and the default user
            // drawable, which is also the placeholder.
            ImageLoader.loadWithPlaceholder(holder.avatarImage, path, DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.user_default_icon, path), R.drawable.user_default_icon);
            holder.nameText.setText(item.name);
        }
        // Attached on every bind, outside the null check, so each button reports its current row
        // position rather than one left from an earlier use.
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnblock(position);
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Main-thread calls notify at once; calls from other threads are posted to the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedInternal();
            });
        }
    }

    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    /**
     * Set only by the constructor; while it is null, button presses do nothing.
     */
    private OnUnblockListener listener;

    public interface OnUnblockListener {
        void onUnblock(int position);
    }
}
