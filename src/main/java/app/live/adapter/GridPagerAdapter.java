/*
 * Shows a list of grid views as pages of a pager, one grid per page, with each grid acting as its
 * own page object.
 */
package app.live.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.customview.CustomGridView;
import com.app.hero.ui.customview.MyViewPager;

import java.util.ArrayList;

public class GridPagerAdapter extends PagerAdapter {
	private ArrayList<CustomGridView> gridViews;
	
	public GridPagerAdapter(ArrayList<CustomGridView> gridViews) {
		this.gridViews = gridViews;
	}
	
	@Override
	public int getCount() {
		return gridViews != null? gridViews.size() : 0;
	}

    @Override
    public Object instantiateItem(View parent, int position) {
        ((MyViewPager) parent).addView(gridViews.get(position));
        return gridViews.get(position);
	}
	
	@Override
    public void destroyItem(View parent, int position, Object object) {
        ((MyViewPager)parent).removeView((View)object);      
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
    public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
