/*
 * Shows a list of UserInfo entries in a ListView; each row has an avatar, the user's name, the
 * actor price and the total assets. The list is kept by reference from the constructor, and row
 * views are reused through a SaleStarViewHolder stored in each view's tag.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.gift2.UserInfo;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

public class SaleStarAdapter extends BaseAdapter {

    private ArrayList<UserInfo> items;
    private Context context;
    private ListView listView;

    /**
     * The list is kept by reference, not copied; a null list gives zero rows.
     */
    public SaleStarAdapter(Context context, ArrayList<UserInfo> surverys,
                           ListView listView) {
        this.context = context;
        this.listView = listView;
        this.items = surverys;
    }

    public class SaleStarViewHolder {
        ImageView avatar;
        TextView auctionName;
        TextView auctionPrice;
        TextView auctionAssets;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list was given, instead of throwing.
        if (items == null)
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int paramInt, View paramView,
                        ViewGroup paramViewGroup) {
        View view;
        SaleStarViewHolder holder = null;
        // A reused row already carries its holder in its tag, so no views need to be looked up
        // again.
        if (paramView != null) {
            view = paramView;
            holder = (SaleStarViewHolder) view.getTag();
        } else {
            holder = new SaleStarViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.live_room_sale_star_listview_item, null);
            holder.avatar = view.findViewById(R.id.ivHead);
            holder.auctionName = view.findViewById(R.id.tv_auction_name);
            holder.auctionPrice = view.findViewById(R.id.tv_auction_price);
            holder.auctionAssets = view.findViewById(R.id.tv_auction_assets);
            view.setTag(holder);
        }
        UserInfo suverview = items.get(paramInt);
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        // The default path is worked out from the default icon drawable and the user's icon URL,
        // and the same drawable also serves as the placeholder.
        String dcPath = cacheUtil.getDefaultImagePath(R.drawable.user_default_icon, suverview.getUserIcon());
        ImageLoader.loadWithPlaceholder(holder.avatar,
                suverview.getUserIcon(),
                dcPath,
                R.drawable.user_default_icon
        );
        holder.auctionName.setText(suverview.getUserName());
        // Joining with "" hands setText a String, not a number, which setText would look up as a
        // resource id.
        holder.auctionPrice.setText(suverview.getActorPrice() + "");
        holder.auctionAssets.setText(suverview.getTotalAssets() + "");
        return view;
    }
}
