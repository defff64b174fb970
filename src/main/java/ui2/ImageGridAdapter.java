/*
 * Backs a GridView of emoji images. getView reuses or inflates a cell and caches its ImageView in
 * a ViewHolder tag. It fills the cell with the bitmap EmojiManager returns for the emoji's value
 * and sizes the cell to imageSize square. notifyDataSetChanged may be called from any thread; off
 * the main thread, it posts the refresh through HeroApplication.
 */
package ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.emoji.data.Emoji;
import app.emoji.data.EmojiManager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    private ArrayList<Emoji> items;
    private Context context;
    private int imageSize;

    public ImageGridAdapter(Context context, ArrayList<Emoji> items, int imageSize){
        this.context = context;
        this.items = items;
        this.imageSize = imageSize;
    }

    public Emoji getItem(int position){
        // Returns null instead of throwing when the list is null or the position is past the end.
        if(items != null && position <= items.size() - 1){
            return items.get(position);
        }else {
            return null;
        }
    }

    public long getItemId(int position){
        // The position doubles as the id, so an id follows the slot rather than the emoji when the
        // list changes.
        return position;
    }

    public int getCount(){
        if(items == null){
            return 0;
        }else {
            return items.size();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        View v = convertView;
        // A null convertView means there is no recycled cell: inflate one and pad the image by a
        // quarter of imageSize on each side. For example, imageSize 120 gives 30 pixels of padding
        // and leaves 60 for the image. The holder is stored as the tag for reuse.
        if(v == null){
         holder = new ViewHolder();
         v = LayoutInflater.from(context).inflate(R.layout.gridview_item_layout, (ViewGroup)null);
         holder.image = v.findViewById(R.id.gridview_itemName);
         holder.image.setPadding(imageSize / 4, imageSize / 4, imageSize / 4, imageSize / 4);
         v.setTag(holder);
        }else {
            holder = (ViewHolder)v.getTag();
        }

        Emoji item = items.get(position);
        Bitmap bitmap = EmojiManager.getInstance(context).getBitmap(item.value, context);
        // A null bitmap clears the image, so a recycled cell does not keep showing the previous
        // emoji.
        if(bitmap != null){
            holder.image.setImageBitmap(bitmap);
        }else {
            holder.image.setImageDrawable(null);
        }

        holder.item = item;
        holder.position = position;
        // Children of an AbsListView need AbsListView.LayoutParams; these fix each cell at
        // imageSize by imageSize.
        v.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));

        return v;
    }

    public void notifyDataSetChanged(){
        // Change notifications must run on the UI thread, so the current thread is compared with
        // the main looper's thread.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            super.notifyDataSetChanged();
        }else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
        }
    }

    /**
     * Calls the base method directly, so the posted task does not repeat the thread check.
     */
    private void notifyDataSetChangedOnUi(){
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying; the grid shows the new items only after
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<Emoji> items){
        this.items = items;
    }

    /**
     * Per-cell cache kept in the view's tag; item and position record what the cell last showed.
     */
    public class ViewHolder {
        public ImageView image;
        public Emoji item;
        public int position;

        public ViewHolder(){

        }
    }
}
