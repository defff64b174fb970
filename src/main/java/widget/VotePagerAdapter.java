/*
 * Serves a fixed list of already built views as the pages of a ViewPager and relays that pager's
 * scroll callbacks to one optional listener. The constructor attaches the adapter and the listener
 * to the pager at once, so the list must be complete before construction, because the pager may
 * ask for pages right away. Events that arrive before setPageListener is called, or after it is
 * given null, are dropped.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Shows one ready-made view per page of a vote pager. It installs itself on the given pager and
 * passes the pager's page events to its page listener, so the screen can move its page dots.
 */
public class VotePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Each method receives one pager callback unchanged: onSpeedChanged gets the onPageScrolled
     * arguments and onTimeUpdated gets the scroll state.
     */
    public interface PageListener {
        void selectPageSign(int position);

        void onSpeedChanged(int position, float positionOffset, int positionOffsetPixels);

        void onTimeUpdated(int state);
    }

    private final List<View> pages;
    private PageListener pageListener;

    public VotePagerAdapter(Context context, ViewPager viewPager, List<View> pages) {
        this.pages = pages;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager never asks instantiateItem for one.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, because instantiateItem returns the view itself, so an
        // identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.selectPageSign(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onSpeedChanged(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onTimeUpdated(state);
        }
    }
}
