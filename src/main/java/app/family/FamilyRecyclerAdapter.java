/*
 * RecyclerView adapter listing BlacklistItem entries, with optional header and footer slots.
 * getItemViewType maps a position to 0 for the header, 2 for the footer and 1 for a data row.
 * onCreateViewHolder builds the matching holder, using a caller-supplied header or footer view
 * when one is set and inflating a default layout otherwise. onBindViewHolder fills data rows only,
 * and tapping a row's release button reports that item's type value to the ItemClickListener.
 */
package app.family;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.data.model.BlacklistItem;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

public class FamilyRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * headerCount and footerCount are 0 or 1 and feed getItemCount and getItemViewType;
     * setFooterView sets footerCount to 1.
     */
    private int headerCount = 0;
    private int footerCount = 0;
    private View headerView = null;
    private View footerView = null;
    private ArrayList<BlacklistItem> items = null;
    private ItemClickListener listener;

    public FamilyRecyclerAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Passes item.getType() to the listener rather than the adapter position.
     */
    private void onItemClick(BlacklistItem item, View v) {
        if (null != listener) {
            listener.onItemClick(item.getType());
        }
    }

    private void loadAvatar(ImageView imageView, String iconPath, int position) {
        String localPath = DataCacheUtil.INSTANCE.getAppImagePath(iconPath);
        ImageLoader.INSTANCE.loadWithPlaceholder(imageView, iconPath, localPath, R.drawable.user_default_icon);
    }

    /**
     * Header and footer holders need no binding. A data row is bound only when its position lies
     * inside items and the item is non-null with a nonzero type; otherwise the recycled views keep
     * their previous content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (null != items && items.size() > position) {
                BlacklistItem item = items.get(position);
                if (null != item && item.getType() != 0) {
                    // The lambda captures this item, so each rebind replaces the listener with one
                    // for the current item.
                    itemViewHolder.releaseButton.setOnClickListener(v -> onItemClick(item, v));
                    itemViewHolder.nameText.setText(item.getUserId());
                    // A null result hides the info line with GONE, so no old text is left showing.
                    SpannableString spannable = item.buildDisplayText();
                    if (null != spannable) {
                        itemViewHolder.infoText.setText(spannable);
                        itemViewHolder.infoText.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.infoText.setVisibility(View.GONE);
                    }
                    // The avatar is loaded from getNickname, with the default user icon as
                    // placeholder.
                    loadAvatar(itemViewHolder.headImage, item.getNickname(), position);
                }
            }
        }
    }

    /**
     * Any viewType other than 0 or 1 produces a footer holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnViewHolder = null;
        if (viewType == 0) {
            if (null != headerView) {
                returnViewHolder = new HeaderViewHolder(headerView);
            } else {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.head_for_recyclerview,
                                parent,
                                false);
                returnViewHolder = new HeaderViewHolder(view);
            }
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.family_back_adapter_layout,
                            parent,
                            false);
            returnViewHolder = new ItemViewHolder(view);
        } else {
            if (null != footerView) {
                returnViewHolder = new FooterViewHolder(footerView);
            } else {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.footer_more_view,
                                parent,
                                false);
                returnViewHolder = new FooterViewHolder(view);
            }
        }
        return returnViewHolder;
    }

    /**
     * A null argument is ignored, so this method never clears the footer. Once a footer is set,
     * footerCount is 1 and the item count grows by one.
     */
    public void setFooterView(View footerView) {
        if (null != footerView) {
            this.footerView = footerView;
            footerCount = 1;
        }
    }

    public int getDataCount() {
        return (null == items ? 0 : items.size());
    }

    /**
     * Example with a header, 4 items and a footer: position 0 is type 0, positions 1 to 4 are type
     * 1, and position 5 (1 + 4) is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        int dataCount = getDataCount();
        if (headerCount != 0 && position == 0) {
            return 0;
        } else if (footerCount != 0 && position == (headerCount + dataCount)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + headerCount + footerCount;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView.
     */
    public void setItems(ArrayList<BlacklistItem> items) {
        this.items = items;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView releaseButton;
        ImageView headImage;
        TextView nameText;
        TextView infoText;

        public ItemViewHolder(View itemView) {
            super(itemView);


            headImage = (ImageView) itemView.findViewById(R.id.headView);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            releaseButton = (ImageView) itemView.findViewById(R.id.releaseBtn);
            infoText = (TextView) itemView.findViewById(R.id.add_info_tv);
        }
    }

    /**
     * Receives the getType value of the BlacklistItem whose release button was tapped.
     */
    public interface ItemClickListener {

        public void onItemClick(int position);
    }
}
