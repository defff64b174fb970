/*
 * A grid adapter that draws one cell per list item, with two special cells at fixed positions.
 * Positions 0 and 5 show built-in icons that switch on the item's selected flag. Every other
 * position loads the item's image from its title or cached path and shows a count and a price.
 * Cells reuse views through a holder stored as the view tag. notifyDataSetChanged may be called
 * from any thread, because off the main thread it posts the notification there.
 */
package app.ui.dialog;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyGridView;

import app.image.ImageLoader;
import app.model5.PageSlice;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class ZanGridAdapter extends BaseAdapter {

    private ArrayList<PageSlice> pets;

    public ZanGridAdapter(MyGridView gridView, ArrayList<PageSlice> pets) {
        this.pets=pets;

    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. getItem and getItemId return placeholders, so cells
        // read items straight from the list by position.
        return pets!=null?pets.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View vi=convertView;
        // New cells inflate the item layout and cache its four child views in a holder; recycled
        // cells reuse the holder from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            vi=LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineplayer_zan_dialog_gridview_item, null);
            holder.icon=(ImageView)vi.findViewById(R.id.imageView);
            holder.numText=(TextView)vi.findViewById(R.id.petNumView);
            holder.typeView=vi.findViewById(R.id.typeView);
            holder.priceText=(TextView)vi.findViewById(R.id.priceView);
            vi.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // The cast assumes the icon sits in a RelativeLayout. Each branch below resets size, scale
        // type and visibility, because a recycled cell may still carry another position's
        // settings.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.icon.getLayoutParams();


        if(position==0){
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The first cell's icon follows isSelected, its count and type are hidden, and its
            // price text shows the free label.
            params.width=AppUtils.getDimensionPixels(R.dimen.dimens_size_31);
            params.height=AppUtils.getDimensionPixels(R.dimen.dimens_size_30);
            holder.icon.setLayoutParams(params);


            holder.icon.setLayoutParams(params);
            if(pets.get(position).isSelected()){
                holder.icon.setImageResource(R.drawable.online_zan_focus);
            }else{
                holder.icon.setImageResource(R.drawable.online_zan_default);
            }
            //////GONE
            holder.numText.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
            holder.priceText.setText(R.string.free);
        }else if(position==5){
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cell at position 5 wraps its icon to content size and shows a fixed text label
            // instead of a price.
            params.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.icon.setLayoutParams(params);

            holder.icon.setLayoutParams(params);
            if(pets.get(position).isSelected()){
                holder.icon.setImageResource(R.drawable.online_player_favorite_sel);
            }else{
                holder.icon.setImageResource(R.drawable.online_player_favorite);
            }
            //////GONE
            holder.numText.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
            holder.priceText.setText("收藏");
        }else{
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int len=AppUtils.getDimensionPixels(R.dimen.dialog_online_zan_icon_size);
            params.width=len;
            params.height=len;
            holder.icon.setLayoutParams(params);
            // The image is loaded with both the title as URL and its cache path. The count text is
            // "X" plus endIndex, so endIndex 3 gives "X3", and the price text is the total.
            String URL=pets.get(position).getTitle();
            String path=DataCacheUtil.INSTANCE.getAppImagePath(URL);
            ImageLoader.loadUrlOrPath(holder.icon,pets.get(position).getTitle(),path);
            holder.numText.setVisibility(View.VISIBLE);
            holder.numText.setText("X"+pets.get(position).getEndIndex());
            holder.typeView.setVisibility(View.VISIBLE);

            holder.priceText.setText(pets.get(position).getTotal()+"");
        }
        return vi;
    }

    private class ViewHolder {
        ImageView icon;
        TextView numText;
        View typeView;
        TextView priceText;
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread this notifies directly. Elsewhere it posts the notification, which
        // calls super directly so the thread check is not repeated.
        if(Looper.getMainLooper().getThread()== Thread.currentThread()){
            super.notifyDataSetChanged();
        }else{
            HeroApplication.postToMainThread(()->{ZanGridAdapter.this.notifyDataSetChangedInternal();});
        }
    }

    private void  notifyDataSetChangedInternal(){
        super.notifyDataSetChanged();
    }
}
