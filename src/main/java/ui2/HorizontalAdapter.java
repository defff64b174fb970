/*
 * Shows a horizontal row of emoji images in a RecyclerView, one item per EmojiImage.
 * onCreateViewHolder inflates the item layout and caches its three views in ItemViewHolder.
 * onBindViewHolder draws the bitmap and shows a selected background and a visible select button
 * for loaded items. While a listener is set, it also attaches a click handler that reports the
 * clicked position and the whole list.
 */
package ui2;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.emoji.data.EmojiImage;

import com.app.hero.ui.R;

import utils.ScreenUtils;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ItemViewHolder>{
    private List<EmojiImage> items;
    private LayoutInflater inflater;
    private HorizontalAdapter.OnItemClickListener listener;
    private Context context;

    // Constructor for the Adapter
    public HorizontalAdapter(Context context, List<EmojiImage> items) {
        this.items = items;
        this.context = context;
        // Creates the inflater once from the context and reuses it for every item.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the image, select button and background views once per inflated item, so binding
     * need not search for them again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView selectButton;
        public View selectBackground;

        public ItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_btn);
            selectButton = view.findViewById(R.id.select_btn);
            selectBackground = view.findViewById(R.id.select_bg);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position){
        EmojiImage emojiImage = items.get(position);
        // A click handler is attached only while a listener is set, so a listener added later
        // reaches items only as they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, so the index stays correct after items
                    // move; RecyclerView reports NO_POSITION (-1) for an item being removed.
                    int index = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, index, items);
                }
            });
        }

        int width = (ScreenUtils.getScreenWidth(context) - 55) / 6;

        holder.image.getLayoutParams();
        holder.image.setImageBitmap(emojiImage.bitmap);

        // Loaded items get the selected background and a visible select button. Other items get
        // the normal background, and GONE removes the button from the layout.
        if(emojiImage.loaded){
            // Resources.getColor with a theme argument exists only from API 23 (M), so older
            // versions use a fixed hex color.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                holder.selectBackground.setBackgroundColor(context.getResources().getColor(R.color.bg_horizontal_btn_selected, null));
            }else {
                holder.selectBackground.setBackgroundColor(Color.parseColor("#70a3a4a7"));
            }

            holder.selectButton.setVisibility(View.VISIBLE);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                holder.selectBackground.setBackgroundColor(context.getResources().getColor(R.color.bg_horizontal_btn_normal, null));
            }else {
                holder.selectBackground.setBackgroundColor(Color.parseColor("#eeeeee"));
            }

            holder.selectButton.setVisibility(View.GONE);
        }
    }

    @Override
    public HorizontalAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflates with attachToRoot false because RecyclerView attaches the view itself; parent
        // still supplies the layout parameters.
        View view = inflater.inflate(R.layout.recyclerview_horizontal_item, parent, false);
        HorizontalAdapter.ItemViewHolder vh = new HorizontalAdapter.ItemViewHolder(view);

        return vh;
    }

    public int getItemCount(){
        if(items != null) {
            return items.size();
        }else {
            return 0;
        }
    }

    // Allows clicks events to be caught
    public interface OnItemClickListener {
        /**
         * Receives the clicked view, its adapter position and the adapter's own list.
         */
        void onItemClick(View view, int position, List<EmojiImage> items);
    }

    /**
     * Takes effect for items bound after this call.
     */
    public void setOnItemClickListener(HorizontalAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
