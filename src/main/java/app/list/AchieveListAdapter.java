/*
 * Feeds a list whose entries mix PlayState and SearchResult objects and draws both with one
 * inflated row layout. getView inflates or recycles a row and caches its child views in a
 * ViewHolder. bindView then switches sections on or off by the entry's type. A PlayState row shows
 * gold and diamond amounts plus either a receive button or a progress bar, and a tap on that
 * button goes to the OnRewardClickListener. A SearchResult row shows a title and an image.
 * notifyDataSetChanged may be called from any thread, because off the main thread the refresh is
 * posted to it.
 */
package app.list;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.model3.PlayState;
import app.model3.SearchResult;

import app.image.ImageLoader;
import app.util2.DataCacheUtil;

public class AchieveListAdapter extends BaseAdapter {
    /**
     * Mixed entries; bindView leaves any type other than PlayState or SearchResult unbound. A null
     * list is treated as empty by getCount.
     */
    private ArrayList<Object> items;
    private Context context;
    private OnRewardClickListener listener;

    public AchieveListAdapter(Context context, ArrayList<Object> items, OnRewardClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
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
        ViewHolder holder = null;
        // Rows are inflated without a parent, and the child views found here are stored as the
        // row's tag, so a recycled row skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.achieve_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvTaskName);
            holder.descText = (TextView) convertView.findViewById(R.id.tvTaskExplain);
            holder.goldLayout = (LinearLayout) convertView.findViewById(R.id.llGold);
            holder.diamondLayout = (LinearLayout) convertView.findViewById(R.id.llDiamond);
            holder.goldNumText = (TextView) convertView.findViewById(R.id.tvGoldNum);
            holder.diamondNumText = (TextView) convertView.findViewById(R.id.tvDiamondNum);
            holder.progressText = (TextView) convertView.findViewById(R.id.tvProgress);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbProgress);
            holder.receiveButton = (ImageView) convertView.findViewById(R.id.ivReceiveReward);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.llProgress);
            holder.goldAndDiamondLayout = (LinearLayout) convertView.findViewById(R.id.llGoldAndDiamond);
            holder.goldLayout = (LinearLayout) convertView.findViewById(R.id.llGold);
            holder.diamondLayout = (LinearLayout) convertView.findViewById(R.id.llDiamond);
            holder.sublineLayout = (RelativeLayout) convertView.findViewById(R.id.subline_layout);
            holder.rewardLayout = (FrameLayout) convertView.findViewById(R.id.get_reward_layout);
            holder.rewardIcon = (ImageView) convertView.findViewById(R.id.iv_reward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(ViewHolder holder, int position) {
        // Guards against a null or empty list and a missing holder; position is assumed to be in
        // range.
        if (items != null && items.size() > 0 && holder != null) {
            // Each branch sets the visibility of every section it toggles, because a recycled row
            // may last have shown the other entry type.
            if (items.get(position) instanceof PlayState) {
                holder.goldAndDiamondLayout.setVisibility(View.VISIBLE);
                holder.rewardLayout.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.VISIBLE);
                holder.rewardIcon.setVisibility(View.GONE);
                holder.sublineLayout.setVisibility(View.GONE);
                final PlayState state = (PlayState) items.get(position);
                if (state != null) {
                    // The listener is replaced on every bind and captures this state, so a tap
                    // reports the entry now shown. It passes cover as the task id, position as the
                    // diamond amount and duration as the gold amount, matching the numbers
                    // displayed below.
                    holder.receiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onRewardClick(state.getCover(), state.getPosition(), state.getDuration());
                        }
                    });
                    // Both tags embed the cover value, so each entry's reward views carry a
                    // distinct string tag.
                    holder.goldAndDiamondLayout.setTag("TAG_GOLD_DIAMOND" + state.getCover());
                    holder.receiveButton.setTag("TAG_RECEIVE_BTN" + state.getCover());
                    holder.nameText.setText(state.getTitle());
                    holder.descText.setText(state.getArtist());
                    // A non-positive amount hides its layout: duration 0 hides the gold part,
                    // while 50 shows "50". Position drives the diamond part the same way below.
                    if (state.getDuration() <= 0) {
                        holder.goldLayout.setVisibility(View.GONE);
                    } else {
                        holder.goldLayout.setVisibility(View.VISIBLE);
                        holder.goldNumText.setText(state.getDuration() + "");
                    }
                    if (state.getPosition() <= 0) {
                        holder.diamondLayout.setVisibility(View.GONE);
                    } else {
                        holder.diamondLayout.setVisibility(View.VISIBLE);
                        holder.diamondNumText.setText(state.getPosition() + "");
                    }

                    // isPlaying wins over isRepeat. A playing entry shows only the receive button,
                    // a repeating one shows only progress, and any other entry shows neither.
                    if (state.isPlaying()) {
                        holder.receiveButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    } else if (state.isRepeat()) {
                        holder.receiveButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        // url and album carry the progress as text; for example "3" and "10" give
                        // the label "3/10", a bar max of 10 and a progress of 3.
                        holder.progressText.setText(state.getUrl() + "/" + state.getAlbum());
                        try {
                            int total = Integer.parseInt(state.getAlbum());
                            int part = Integer.parseInt(state.getUrl());
                            // The max is set before the progress because ProgressBar clamps
                            // progress to the current max. If either string is not an integer, the
                            // label is still shown but the bar keeps the values it last had.
                            holder.progressBar.setMax(total);
                            holder.progressBar.setProgress(part);
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        holder.receiveButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.GONE);
                    }
                }
            } else if (items.get(position) instanceof SearchResult) {
                SearchResult result = (SearchResult) items.get(position);
                holder.goldAndDiamondLayout.setVisibility(View.GONE);
                holder.rewardLayout.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
                holder.rewardIcon.setVisibility(View.VISIBLE);
                holder.sublineLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(result.getTitle());
                // The subtitle is used both as the image name and as the key for the cached file
                // path.
                loadImage(holder.icon, result.getSubtitle());
            }
        }
    }


    private void loadImage(final ImageView userIcon, String name) {
        // Looks up a local path for the name through DataCacheUtil, then has ImageLoader load the
        // image into the view using both the name and that path.
        String path = DataCacheUtil.INSTANCE.getGiftIconPath(name);
        ImageLoader.Companion.loadWithViewSize(userIcon, name, path, -1);
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are notified directly only on the main thread. From any other thread the call
        // is posted and returns before the refresh runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedOnUi();
            });
        }
    }

    /**
     * Calls the BaseAdapter implementation directly, so the posted task does not repeat the thread
     * check.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView descText;
        LinearLayout goldLayout;
        LinearLayout diamondLayout;
        TextView goldNumText;
        TextView diamondNumText;
        TextView progressText;
        ImageView receiveButton;
        ProgressBar progressBar;
        LinearLayout progressLayout;
        LinearLayout goldAndDiamondLayout;
        RelativeLayout sublineLayout;
        FrameLayout rewardLayout;
        ImageView rewardIcon;
    }

    /**
     * Receives the tapped entry's cover, position and duration values, in that order.
     */
    public interface OnRewardClickListener {
        void onRewardClick(String taskId, int diamond, int gold);
    }

    /**
     * Swaps the backing list without notifying; call notifyDataSetChanged afterwards so the rows
     * redraw.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
