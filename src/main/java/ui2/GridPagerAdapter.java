/*
 * Pages through a list of prebuilt GridViews. Each page is the grid itself: it is added to the
 * container on instantiate and removed on destroy, and isViewFromObject matches a page by
 * identity.
 */
package ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
    private List<GridView> gridViews;
    private Context context;

    public GridPagerAdapter(Context context, List<GridView> gridViews) {
        this.gridViews = gridViews;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        // Returns the grid itself as the page key, so the identity check in isViewFromObject can
        // match it.
        container.addView(this.gridViews.get(pos));
        return this.gridViews.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        // Removes the grid at that position from the list, not the passed object, so the list must
        // still hold the same views.
        container.removeView(this.gridViews.get(pos));
    }

    @Override
    public int getCount() {
        return this.gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
