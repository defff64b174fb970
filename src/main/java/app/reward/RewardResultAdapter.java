/*
 * Turns a list of reward entries into rows that show an avatar, a name, a highlight background
 * when the entry matches the current account, and a reward icon or labelled value chosen by the
 * entry's numeric amount code. Rows reuse a cached ItemHolder and reset the sizes and visibilities
 * that an earlier entry may have changed. Every row is disabled, and data-change notifications are
 * delivered on the main thread.
 */
package app.reward;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import utils.DimenUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

import app.download2.AccountDbManager;

import app.util2.DataCacheUtil;

import app.image.ImageLoader;

public class RewardResultAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RewardEntry> items = new ArrayList<RewardEntry>();

    public RewardResultAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    private class ItemHolder {
        MyCircleImageView avatar = null;
        ImageView mineBackground = null;
        ImageView otherBackground = null;
        TextView typeText = null;
        ImageView typeIcon = null;
        TextView nameText = null;
        TextView countText = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder item;
        if (convertView == null) {
            item = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.live_activity_reward_result_item, null);
            item.avatar = (MyCircleImageView) convertView
                    .findViewById(R.id.ivHead);
            item.mineBackground = (ImageView) convertView
                    .findViewById(R.id.rootView_bg);
            item.otherBackground = (ImageView) convertView
                    .findViewById(R.id.rootViewother_bg);
            item.nameText = (TextView) convertView
                    .findViewById(R.id.rewardName);
            item.typeText = (TextView) convertView
                    .findViewById(R.id.rewardtype_tv);
            item.typeIcon = (ImageView) convertView
                    .findViewById(R.id.rewardType_iv);
            item.countText = (TextView) convertView
                    .findViewById(R.id.rewardNum);

            convertView.setTag(item);
        } else {
            item = (ItemHolder) convertView.getTag();
        }
        // A recycled row may have had its count hidden or its icon resized to 36 × 24 dp for type
        // 2, so both are reset before binding.
        item.countText.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = item.typeIcon.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        item.typeIcon.setLayoutParams(params);
        if (items != null || items.size() > 0) {
            ImageLoader.loadWithPlaceholder(
                    item.avatar,
                    items.get(position).detail,
                    DataCacheUtil.INSTANCE.getAppImagePath(items.get(position).detail),
                    R.drawable.user_default_icon);

            // The entry's name field is compared with the stored current user id to pick which of
            // the two backgrounds shows.
            if (items.get(position).name.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                item.otherBackground.setVisibility(View.GONE);
                item.mineBackground.setVisibility(View.VISIBLE);
            } else {
                item.otherBackground.setVisibility(View.VISIBLE);
                item.mineBackground.setVisibility(View.GONE);
            }
            String time = items.get(position).time;
            int type = 0;
            try {
                // amount is parsed as the reward type code; text that does not parse leaves type
                // at 0, which shows the gold icon.
                type = Integer.valueOf(items.get(position).amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type == 0) {
                item.typeIcon
                        .setBackgroundResource(R.drawable.gold_small);
                item.typeText.setVisibility(View.GONE);
                item.typeIcon.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                item.typeIcon
                        .setBackgroundResource(R.drawable.diamond_small);
                item.typeText.setVisibility(View.GONE);
                item.typeIcon.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                item.typeIcon
                        .setBackgroundResource(R.drawable.level_rewards_post);
                // Type 2 gets a fixed 36 × 24 dp icon instead of wrap_content.
                params.height = DimenUtils.dpToPx(context,24);
                params.width = DimenUtils.dpToPx(context,36);
                item.typeIcon.setLayoutParams(params);
                item.typeText.setVisibility(View.GONE);
                item.typeIcon.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                // Types 3 to 6 show no icon and prefix the value with a label; for example, type 3
                // with time "120" shows "经验：120".
                time = "经验：" + time;
                item.typeIcon.setVisibility(View.GONE);
            } else if (type == 4) {
                time = "积分：" + time;
                item.typeIcon.setVisibility(View.GONE);
            } else if (type == 5) {
                time = "幸运星：" + time;
                item.typeIcon.setVisibility(View.GONE);
            } else if (type == 6) {
                time = "红包：" + time;
                item.typeIcon.setVisibility(View.GONE);
            }
            // Type 7, a null time or a time of "0" hides the value, label and icon. The row keeps
            // its space because the count is set INVISIBLE rather than GONE.
            if(type == 7||items.get(position).time==null||items.get(position).time.equals("0")){
                item.countText.setVisibility(View.INVISIBLE);
                item.typeText.setVisibility(View.GONE);
                item.typeIcon.setVisibility(View.GONE);
            }
            item.countText.setText(time);
            item.nameText.setText(items.get(position).avatarUrl);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // ListView observers must run on the main thread, so calls from other threads are handed
        // to HeroApplication.postToMainThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            notifyDataSetChangedNow();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedNow());
        }
    }

    private void notifyDataSetChangedNow() {
        super.notifyDataSetChanged();
    }

    public void setItems(ArrayList<RewardEntry> entries) {
        // Keeps the caller's list itself, not a copy, so changes the caller makes later appear on
        // the next notify. It must not be null, since getCount reads its size.
        items = entries;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
