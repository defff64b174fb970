/*
 * Serves a fixed list of prebuilt page views to a ViewPagerFixed, adding and removing the same
 * view objects rather than creating new ones. Positions wrap modulo the page count taken at
 * construction; for example, position 5 with 3 pages maps to page 2.
 */
package app.chat.note;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.chat.photos.tools.ViewPagerFixed;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {  
	private ArrayList<View> pages;
    private int pageCount;  
  
    public ImagePagerAdapter(ArrayList<View> pages) {  
    	this.pages = pages;
    	// Counted once, so later changes to the list do not reach getCount.
    	this.pageCount = pages == null ? 0 : pages.size();
    }  
  
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}	

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPagerFixed)container).removeView(pages.get(position % pageCount));		
	}

    @Override  
    public Object instantiateItem(View container, int position) {
    	// Any exception from addView is swallowed, and the page is still returned as the item key.
    	try {
    		((ViewPagerFixed)container).addView(pages.get(position % pageCount), 0);
    	} catch (Exception ex) {
    	}
    	
		return pages.get(position % pageCount);
    }

    @Override
    public int getItemPosition(Object object) {
        // Equals PagerAdapter.POSITION_NONE, so every page is rebuilt on notifyDataSetChanged.
        return -2;
    }
}
