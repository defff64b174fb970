/*
 * Pager adapter that builds a fresh page for each PagedList entry. It loads the main image from
 * getDescription() and the type badge from getThumbnail(), each with a DataCacheUtil local path.
 * An SVGA loading animation runs on every new page until the main image's load callback hides it.
 * Pages are the inflated views themselves, and every page is reported as changed, so the pager
 * rebuilds them after setItems and notifyDataSetChanged.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;
import com.opensource.svgaplayer.SVGAImageView;

import app.emoji.bean.PagedList;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class FigureViewPagerAdapter extends PagerAdapter {
    private ArrayList<PagedList> items;
    private Context context;

    public FigureViewPagerAdapter(Context ctx, ArrayList<PagedList> list) {
        context = ctx;
        items = list;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflate = View.inflate(context, R.layout.my_figure_viewpager_item_layout, null);
        ImageView itemImage = inflate.findViewById(R.id.viewItemImg);
        ImageView typeImage = inflate.findViewById(R.id.figureScardType);
        SVGAImageView loadingAnim = inflate.findViewById(R.id.figure_item_loading_anim);
        
        String imageUrl = items.get(position).getDescription();
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        String path = cache.getFigureImagePath(imageUrl);
        loadingAnim.setVisibility(View.VISIBLE);
        loadingAnim.startAnimation();

        // The callback hides the animation whether the load succeeded or failed.
        ImageLoader.loadWithCallback(itemImage, imageUrl, path, (s) -> hideAnimation(loadingAnim, s));
        
        ImageLoader.loadUrlOrPath(typeImage, items.get(position).getThumbnail(), cache.getFigureTypePath(items.get(position).getThumbnail()));
        container.addView(inflate);
        return inflate;
    }

    /**
     * Returns Unit to fit the Kotlin function type the loader takes; the visibility check makes
     * any later call do nothing.
     */
    private static Unit hideAnimation(final SVGAImageView anim, Boolean success){
        if(anim.getVisibility() == View.VISIBLE){
            anim.stopAnimation();
            anim.setVisibility(View.GONE);
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager destroy and re-instantiate every page on each data change,
        // so old images do not survive setItems.
        return POSITION_NONE;
    }

    public void setItems(ArrayList<PagedList> list) {
        this.items = list;
    }
}
