/*
 * Fills a grid of gift cells, one GiftItem each, and sends a tapped gift to a ResultListener.
 * getView inflates or reuses a cell and hands it to bindGift, which picks one of four layouts by
 * sort order and price: free with a countdown, honor progress, a counted item, or a priced gift
 * with a gold or diamond icon. Each view holder registers itself with NotifyManager so coupon
 * updates can rewrite its count label, and unregisterEvent drops that key for all holders. Taps
 * pass a 500 ms debounce before reaching the listener.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.gift2.UserEnjoyInfo;
import app.gift3.GiftPackManager;
import app.image.ImageLoader;
import app.model2.CouponInfo;
import app.model3.GiftItem;
import app.room.callback.ResultListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;
import api.NotifyManager;

public class GiftGridAdapter extends BaseAdapter {
    private ArrayList<GiftItem> gifts;
    private Context context = null;
    private GridView gridView;
    private ResultListener listener;
    /**
     * Honor progress used for sort order 1 cells; when null, those cells fall back to the gift's
     * own fields.
     */
    private UserEnjoyInfo honorInfo = null;
    /**
     * Time in ms of the last accepted tap, read and written by checkClickInterval.
     */
    private long lastClickTime = 0;

    public GiftGridAdapter(ArrayList<GiftItem> gifts, GridView gridView, ResultListener listener, UserEnjoyInfo honorInfo) {
        this.gifts = gifts;
        this.gridView = gridView;
        this.listener = listener;
        context = HeroApplication.getInstance();
        this.honorInfo = honorInfo;
    }

    /**
     * 送礼物
     */
    private void onGiftClick(final GiftItem gift, View v) {
        if (checkClickInterval()) {
            // A gift with no price and a wait still running cannot be sent yet; bindGift shows
            // this same case as a seconds countdown.
            if (gift.getRetryCount() <= 0 && gift.getTimeout() > 0) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.free_gift_waiting));
            } else {
                if (listener != null) {
                    listener.onSubmitResult(gift);
                }
            }
        }
    }

    private void bindGift(final GiftViewHolder holder, final int position) {
        // Positions with no gift show tripView as a placeholder instead of gift info. This
        // includes the single cell getCount reports for an empty or null list.
        if (gifts == null || position >= gifts.size() || gifts.get(position) == null) {
            holder.infoLayout.setVisibility(View.GONE);
            holder.tripView.setVisibility(View.VISIBLE);
            return;
        }

        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.tripView.setVisibility(View.GONE);
        final GiftItem gift = gifts.get(position);
        holder.gift = gift;
        // Cells are recycled and some branches below hide these views, so every bind first makes
        // them visible again.
        holder.giftLayout.setVisibility(View.VISIBLE);
        holder.priceView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.honorLayout.setVisibility(View.VISIBLE);

        // Sort order 1 uses the fixed honor drawable set below, so only other gifts load their
        // icon from the region path.
        if (gift.getSortOrder() != 1) {
            String appImgPath = DataCacheUtil.INSTANCE.getGiftIconPath(gift.getRegion());
            ImageLoader.loadUrlOrPath(holder.honorIcon, gift.getRegion(), appImgPath);
        }
        holder.nameView.setText(gift.getToken());

        // getRetryCount serves as the price here: zero or less together with sort order 0 selects
        // the free layout.
        int giftPrice = gift.getRetryCount();
        if (giftPrice <= 0 && gift.getSortOrder() == 0) {
            // 免费礼物
            holder.typeView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.honorCountView.setText("");
            int wait = gift.getTimeout();

            // 大于0是等待时间
            if (wait > 0) {
                holder.priceView.setText(wait + AppUtils.getStringRes(R.string.second));
            } else {
                holder.priceView.setText(AppUtils.getStringRes(R.string.free));
            }

            holder.priceView.setCompoundDrawables(null, null, null, null);
        } else if (gift.getSortOrder() == 1) {
            // 勋章类型
            holder.typeView.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.honorLayout.setVisibility(View.VISIBLE);
            holder.honorIcon.setImageResource(R.drawable.honor);

            // Example: with honorInfo column 3 and depth 10, the bar stands at 3 of 10, the label
            // reads 3/10 and the count reads x followed by the row value.
            if (this.honorInfo != null) {
                holder.honorProgress.setMax(this.honorInfo.getDepth());
                holder.honorProgress.setProgress(this.honorInfo.getColumn());
                holder.honorProgressView.setText(this.honorInfo.getColumn() + "/" + this.honorInfo.getDepth());
                holder.honorCountView.setText("x" + this.honorInfo.getRow());
            } else {
                holder.honorProgress.setMax(gift.getPollInterval());
                holder.honorProgress.setProgress(gift.getTimeoutMs());
                holder.honorProgressView.setText(gift.getTimeoutMs() + "/" + gift.getPollInterval());
                holder.honorCountView.setText("x" + gift.getPort());
            }

        } else if (gift.getSortOrder() == 3) {
            holder.typeView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.honorCountView.setText("");
            holder.priceView.setText("x" + gift.getLimit());
            holder.priceView.setCompoundDrawables(null, null, null, null);
        } else {
            holder.priceView.setText("" + giftPrice);
            holder.typeView.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            if (gift.getVersion() == 0) {
                holder.typeView.setImageResource(R.drawable.gold_small);
            } else {
                holder.typeView.setImageResource(R.drawable.diamond_small);
            }

            // Coupon info for the gift's host fills the count label through the same method that
            // NotifyManager calls on updates.
            CouponInfo con = GiftPackManager.Companion.getOrCreateInstance().getGiftInfo(gift.getHost());
            holder.refactorGridGiftInfo(con);
        }

        // The listener is replaced on every bind, so a recycled cell always sends the gift it now
        // shows.
        holder.giftLayout.setOnClickListener(v -> onGiftClick(gift, v));
    }

    /**
     * 检查点击时间间隔，在一定时间间隔内不允许发送
     *
     * @return 距上次点击超过间隔返回true，否则返回false
     */
    public boolean checkClickInterval() {
        // Example: a tap accepted at 1000 ms sets lastClickTime to 1000. A tap at 1300 is refused
        // without moving the timestamp, and a tap at 1500 or later is accepted.
        if ((System.currentTimeMillis() - lastClickTime) < 500)
            return false;

        lastClickTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public int getCount() {
        // Never returns 0, so a null or empty list still yields one placeholder cell. Example:
        // null gives 1, an empty list gives 1 and five gifts give 5.
        int count = gifts != null? gifts.size() : 1;
        return count != 0? count : 1;
    }

    @Override
    public Object getItem(int position) {
        if (gifts != null && position < gifts.size()) {
            return gifts.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder = null;
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.room_gift_gridview_item, null);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.giftInfoContentLayout);
            holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.llGift);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.typeView = (ImageView) convertView.findViewById(R.id.ivType);
            holder.honorLayout = (LinearLayout) convertView.findViewById(R.id.honorImageLayout);
            holder.honorIcon = (ImageView) holder.honorLayout.findViewById(R.id.honorIconImg);
            holder.honorCountView = (TextView) convertView.findViewById(R.id.honorCountView);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.progressLayout);
            holder.honorProgress = (ProgressBar) convertView.findViewById(R.id.honorProgressBar);
            holder.honorProgressView = (TextView) convertView.findViewById(R.id.honorProgressView);
            holder.tripView = (TextView) convertView.findViewById(R.id.tripTxt);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        bindGift(holder, position);
        return convertView;
    }

    private class GiftViewHolder {
        /**
         * Gift last bound to this cell; refactorGridGiftInfo compares its host against incoming
         * coupon info.
         */
        GiftItem gift = null;
        LinearLayout infoLayout = null;
        TextView nameView;
        TextView priceView;
        LinearLayout giftLayout = null;
        ImageView typeView;
        LinearLayout honorLayout = null;
        ImageView honorIcon = null;
        TextView honorCountView = null;
        RelativeLayout progressLayout = null;
        ProgressBar honorProgress = null;
        TextView honorProgressView = null;
        TextView tripView = null;

        public GiftViewHolder() {
            // Each holder registers under the shared key, so one coupon event reaches every cell
            // created so far.
            NotifyManager.getInstance().addListener(this, "refactorGridGiftInfo:", "refactorGridGiftInfo");
        }

        public void refactorGridGiftInfo(Object object) {
            // Only coupon info whose name matches this cell's gift host changes the label. A null
            // gift, a null object or another type clears the label at once on the calling thread.
            if (gift != null && object != null && object instanceof CouponInfo) {
                final CouponInfo con = (CouponInfo) object;
                if (con.getName().equals(gift.getHost())) {
                    HeroApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: count 3 shows x3; a count of 0 or less leaves the label
                            // empty.
                            if (con.getCount() > 0) {
                                honorCountView.setText("x" + con.getCount());
                            } else {
                                honorCountView.setText("");
                            }
                        }
                    });
                }
            } else {
                honorCountView.setText("");
            }
        }
    }

    public void unregisterEvent() {
        // Removes the key that every holder registered under, so call it when the grid is torn
        // down; holders created afterwards register again.
        NotifyManager.getInstance().removeKey("refactorGridGiftInfo");
    }
}
