/*
 * Grid adapter for background figure entries held as AccountProfile objects, where the getLevel()
 * value serves as each item's id. updateData installs the selected ids, the list and a header
 * string together. getView then binds each cell's name, images and an action area whose state
 * depends on whether the entry can be equipped, is still collecting progress, or can be exchanged.
 * Clicks are forwarded to the FigureActionListener given at construction, and notifyDataSetChanged
 * may be called from any thread.
 */
package app.ui.adapter;

import android.content.Context;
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

import app.emoji.bean.AccountProfile;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

import java.util.ArrayList;

public class FigureBgListAdapter extends BaseAdapter {
    private ArrayList<AccountProfile> items = new ArrayList<>();
    /**
     * Level values of the currently equipped entries; null or empty means none is selected.
     */
    private ArrayList<Integer> selectedIds = null;
    private String headerText = null;
    /**
     * May be null; each click handler checks it before forwarding.
     */
    private final FigureActionListener listener;
    private Context context;

    private class FigureBgHolder {
        private LinearLayout progressLayout;
        private TextView progressText;
        private ProgressBar progressBar;
        private TextView actionButton;
        private RelativeLayout playButton;
        private TextView introText;
        private ImageView itemImage;
        private ImageView afterImage;
        private ImageView frontImage;
        private TextView nameText;
        private ImageView nameBg;

        private void bindViews(View view) {
            progressLayout = view.findViewById(R.id.progressLayout);
            progressText = view.findViewById(R.id.figureProgressView);
            progressBar = view.findViewById(R.id.figureProgressBar);
            actionButton = view.findViewById(R.id.bottomBtn);
            playButton = view.findViewById(R.id.figureBgPlayBtn);
            introText = view.findViewById(R.id.bgIntroTv);
            itemImage = view.findViewById(R.id.figureItemImg);
            afterImage = view.findViewById(R.id.figureAfterImg);
            frontImage = view.findViewById(R.id.figureForntImg);
            nameText = view.findViewById(R.id.figure_bg_list_item_name);
            nameBg = view.findViewById(R.id.figure_bg_list_item_name_bg);
        }
    }

    public FigureBgListAdapter(Context ctx, FigureActionListener clickListener) {
        context = ctx;
        listener = clickListener;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        if (null == items) {
            return 0;
        } else {
            // Row ids come from getLevel(), the same value passed to the listener as the item
            // code.
            return items.get(i).getLevel();
        }
    }

    /**
     * Linear scan of selectedIds; each Integer is unboxed, so matching is by value rather than by
     * reference.
     */
    private boolean isSelectedId(int id) {
        if (selectedIds != null && selectedIds.size() > 0) {
            for (Integer selectedItemId : selectedIds) {
                if (id == selectedItemId)
                    return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FigureBgHolder holder = null;
        
        if (convertView != null) {
            holder = (FigureBgHolder) convertView.getTag();
        }

        // Inflate when there is no recycled view or it lacks a FigureBgHolder tag; a null context
        // yields a null view.
        if (convertView == null || holder == null) {
            Context ctx = context;
            if (null == ctx)
                return null;

            holder = new FigureBgHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.figure_bg_show_list_item_layout, null);
            // Cells are fixed at 165 by 238 dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.dpToPxWithContext(context,165), AppUtils.dpToPxWithContext(context,238)));
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        AccountProfile item = items.get(position);
        // Null entries and entries with level 0 are not bound, so a recycled cell keeps its
        // previous content.
        if (null != item && item.getLevel() != 0) {
            String progressViewText;
            String text = item.getAccountName();
            // The name background is sized to the text: the text's measured width at font_size_10
            // plus the font_size_34 dimension, so 60 px of text and a 68 px dimension give a width
            // of 128 px.
            int width = TextUtil.measureTextWidth(text, AppUtils.getDimensionPixels(R.dimen.font_size_10));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameBg.getLayoutParams();
            lp.width = width + AppUtils.getDimensionPixels(R.dimen.font_size_34);
            holder.nameBg.setLayoutParams(lp);
            holder.nameText.setText(text);
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            String imageUrl = item.getNickname();
            // The figure image is loaded from its getNickname() URL together with the local cache
            // path DataCacheUtil derives for that URL.
            String imagePath = cache.getFigureBgPath(imageUrl);
            ImageLoader.loadWithPlaceholder(holder.itemImage, imageUrl, imagePath, -1);

            // getUserId() chooses which overlay shows the getRefreshToken() icon: 1 uses the front
            // image and 2 the after image; any other value leaves both overlays as the recycled
            // view had them.
            if(1 == item.getUserId()){
                holder.afterImage.setVisibility(View.GONE);
                holder.frontImage.setVisibility(View.VISIBLE);

                loadItemIcon(holder.frontImage ,item.getRefreshToken(), position);
            }else if(2 == item.getUserId()){
                holder.afterImage.setVisibility(View.VISIBLE);
                holder.frontImage.setVisibility(View.GONE);

                loadItemIcon(holder.afterImage ,item.getRefreshToken(), position);
            }

            // A getPageSize() of 1 means the entry can be equipped. The button shows the first
            // label on a gray background when its level is selected, and the second label on red
            // otherwise.
            if (item.getPageSize() == 1) {
                if (isSelectedId(item.getLevel())) {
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
                // The click listener is reassigned on every bind, so a recycled button does not
                // keep the previous entry's action.
                holder.actionButton.setOnClickListener((v) -> onEquipClick(item, v));
            } else {
                // Otherwise getCount() is progress toward getSortIndex(). For 3 of 10 the progress
                // area shows "3/10" with the bar at 3 of max 10 and the button hidden; once
                // getCount() reaches 10 the exchange button appears instead.
                if (item.getCount() < item.getSortIndex()) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                    progressViewText = item.getCount() + "/" + item.getSortIndex();
                    holder.progressText.setText(progressViewText);
                    holder.progressBar.setMax(item.getSortIndex());
                    holder.progressBar.setProgress(item.getCount());

                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.shape_select_figure_btn_red_bg);
                    holder.actionButton.setText("兑换");
                    holder.actionButton.setOnClickListener((v) -> onExchangeClick(item, v));
                }
            }

            holder.introText.setText(item.getSessionKey());

            // A nonzero getStatus() shows the play button, which passes the whole profile to
            // onShowDetail.
            if (item.getStatus() != 0) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener((v) -> onDetailClick(item, v));
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void release() {
    }

    /**
     * Replaces all three fields by reference without notifying; call notifyDataSetChanged
     * afterwards to redraw.
     */
    public void updateData(ArrayList<Integer> selList, ArrayList<AccountProfile> list, String headerStr) {
        selectedIds = selList;
        items = list;
        headerText = headerStr;
    }

    private void onEquipClick(AccountProfile item, View view) {
        // Both equip and exchange clicks from this adapter pass 2 as the type.
        if (listener != null)
            listener.onEquipItem(item.getLevel(), 2);
    }

    private void onExchangeClick(AccountProfile item, View view) {
        if (listener != null)
            listener.onExchangeItem(item.getLevel(), 2);
    }

    private void onDetailClick(AccountProfile item, View view) {
        if (listener != null)
            listener.onShowDetail(item);
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main looper thread the base adapter is notified at once; from any other thread
        // the notification is handed to HeroApplication.postToMainThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(this::notifyDataSetChangedInternal);
    }

    /**
     * Calls the base implementation directly, so the posted callback skips the thread check.
     */
    private void notifyDataSetChangedInternal(){
        super.notifyDataSetChanged();
    }
    
    /**
     * A blank path leaves the image unchanged. An absolute URL is loaded with its DataCacheUtil
     * figure image path; anything else is looked up as a drawable resource name, and a result of 0
     * also leaves the image unchanged.
     */
    private void loadItemIcon(ImageView imgView, String iconPath, int badgeId)
    {
        if(TextUtil.isNotBlank(iconPath)){
            if(UrlConfig.isAbsoluteUrl(iconPath)){
                DataCacheUtil cache = DataCacheUtil.INSTANCE;
                String url = iconPath;
                String path = cache.getFigureImagePath(url);
                ImageLoader.loadWithPlaceholder(imgView, url, path, -1);
            }else{
                int id = AppUtils.getResourceId(iconPath, "drawable");
                if (id != 0) {
                    imgView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
                }
            }
        }
    }
}
