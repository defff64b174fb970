/*
 * Shows a fixed-size card for each PagedList entry, reports button taps to a FigureActionListener
 * by item id, and also works as a ListView adapter. Each card has an image, a caption whose
 * background is sized to its text, and either an action button or a progress bar. setData supplies
 * both the entries and the list of selected ids, and getView reads them on each bind. Entries with
 * page number 1 switch between wear and cancel states by whether their id is among the selected
 * ids. Other entries show progress until total reaches page size and then offer an exchange.
 * notifyDataSetChanged may be called from any thread and reaches BaseAdapter on the main thread.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.PagedList;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.util2.AppUtils;
import app.util2.TextUtil;

import java.util.ArrayList;

/**
 * @describe 装扮商城适配器
 */
public class FigureListAdapter extends BaseAdapter {
    private ArrayList<PagedList> items = new ArrayList<PagedList>();
    private Context context;
    /**
     * Ids currently selected. They must be set through setData before a row with page number 1 is
     * bound, because isSelected iterates this list directly.
     */
    private ArrayList<Integer> selectedIds = null;
    private FigureActionListener listener;

    private int pendingCount = 0;

    public FigureListAdapter(Context ctx, FigureActionListener listener) {
        this.context = ctx;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FigureViewHolder holder = null;

        if (null != convertView) {
            holder = (FigureViewHolder) convertView.getTag();
        }

        // A recycled view without a holder tag is treated like no view at all and replaced with a
        // fresh inflation.
        if (null == convertView || null == holder) {
            if (context == null) {
                return null;
            }

            holder = new FigureViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.figure_show_list_item_layout, null);

            // Every card gets the same 165 by 205 dp size, converted to pixels for the current
            // screen density.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.dpToPxWithContext(context, 165), AppUtils.dpToPxWithContext(context, 205), 1));
            holder.bindViews(convertView);
            convertView.setTag(holder);

        }

        final PagedList data = items.get(position);

        // Null entries and entries with id 0 are not bound; the view is returned as it was
        // inflated or recycled.
        if (data != null && data.getId() != 0) {
            int nameBgWidth = AppUtils.dpToPxWithContext(context, 34);
            // The caption background width is the caption's measured width at the font_size_10
            // size plus the font_size_34 dimension. For example, a caption measuring 60 px with a
            // 40 px dimension gets a 100 px background.
            int textWidth = TextUtil.measureTextWidth(data.getCover() + " " + data.getUrl(), AppUtils.getDimensionPixels(R.dimen.font_size_10));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameBackground.getLayoutParams();
            params.width = textWidth + AppUtils.getDimensionPixels(R.dimen.font_size_34);
            holder.nameBackground.setLayoutParams(params);
            holder.nameText.setText(data.getCover() + " " + data.getUrl());
            if (TextUtil.isNotBlank(data.getName())) {
                // The name holds either an absolute URL, which ImageLoader loads, or a drawable
                // resource name looked up at run time. A lookup result of 0 means there is no such
                // drawable, and the image is left unchanged.
                if (UrlConfig.isAbsoluteUrl(data.getName())) {
                    ImageLoader.loadUrl(holder.itemImage, data.getName());
                } else {
                    int resourceId = AppUtils.getResourceId(data.getName(), "drawable");
                    if (resourceId != 0) {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
                        holder.itemImage.setImageBitmap(bm);
                    }
                }
            }

            // Page number 1 marks a wearable item. A selected id gets the gray cancel button and
            // any other id gets the red wear button; both call onWearClick.
            if (data.getPageNo() == 1) {
                if (isSelected(data.getId())) {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.shape_select_figure_btn_gray_bg);
                    holder.actionButton.setText("取消装扮");
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.shape_select_figure_btn_red_bg);
                    holder.actionButton.setText("立即装扮");
                }

                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWearClick(data, v);
                    }
                });
            } else {
                // Other items show progress while total is below page size. For example, total 3
                // and page size 10 shows 3/10 with the bar at 3 of 10. At 10 or more, the red
                // exchange button replaces the progress bar.
                if (data.getTotal() < data.getPageSize()) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);

                    holder.progressText.setText(data.getTotal() + "/" + data.getPageSize());
                    holder.progressBar.setMax(data.getPageSize());
                    holder.progressBar.setProgress(data.getTotal());
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.shape_select_figure_btn_red_bg);
                    holder.actionButton.setText("兑换");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExchangeClick(data, v);
                        }
                    });
                }
            }


            ImageLoader.loadUrl(holder.cardTypeIcon, data.getThumbnail());
        }

        return convertView;
    }

    /**
     * Stores the given lists themselves and does not refresh; call notifyDataSetChanged afterwards
     * to redraw.
     */
    public void setData(ArrayList<Integer> selectedIds, ArrayList<PagedList> data) {
        this.selectedIds = selectedIds;
        items = data;
    }

    private void onWearClick(final PagedList data, View v) {
        listener.onEquipItem(data.getId(), 1);
    }

    private void onExchangeClick(final PagedList data, View v) {

        if (listener != null) {
            // Exchange passes the id and a fixed 1, and is skipped when no listener was given.
            listener.onExchangeItem(data.getId(), 1);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes directly on the main thread; from other threads the refresh is posted through
        // HeroApplication.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }
    }

    /**
     * Calls BaseAdapter directly so the posted task does not rerun the thread check.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    public void release() {

    }

    /**
     * Linear scan of selectedIds comparing unboxed values. An id listed twice still just returns
     * true, and an empty list returns false.
     */
    private boolean isSelected(int id) {
        for (Integer selectedId : selectedIds) {
            if (id == selectedId.intValue()) {
                return true;
            }
        }
        return false;
    }

    private class FigureViewHolder {
        private ImageView nameBackground;
        private ImageView itemImage;
        private ImageView cardTypeIcon;
        private TextView nameText;
        private TextView actionButton;
        private LinearLayout progressLayout;
        private TextView progressText;
        private ProgressBar progressBar;

        /**
         * Looks up each of the eight child views once per inflated card, and getView uses all of
         * them when it binds.
         */
        private void bindViews(View view) {
            progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
            progressText = (TextView) view.findViewById(R.id.figureProgressView);
            progressBar = (ProgressBar) view.findViewById(R.id.figureProgressBar);
            actionButton = (TextView) view.findViewById(R.id.bottomBtn);
            cardTypeIcon = (ImageView) view.findViewById(R.id.figureScardType);
            itemImage = (ImageView) view.findViewById(R.id.figureItemImg);
            nameText = (TextView) view.findViewById(R.id.figure_list_item_name);
            nameBackground = (ImageView) view.findViewById(R.id.figure_list_item_name_bg);
        }
    }


}
