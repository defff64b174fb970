/*
 * Shows a fixed list of fragments as pages of a ViewPager and passes page events on to an optional
 * callback. The constructor makes the adapter both the pager's adapter and its page-change
 * listener, so the fragment list must be ready before it is built. instantiateItem adds a fragment
 * to the FragmentManager on first use and attaches its view to the container. On each page
 * selection the previously current fragment is paused and the new one resumed, and currentPosition
 * records the new page.
 */
package app.live.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 翻页适配器
 */
public class FragmentPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    /**
     * Index of the page last selected; it starts at 0, so the first selection pauses fragment 0.
     */
    private int currentPosition = 0;
    private PageChangeCallback pageListener = null;

    /**
     * 构造器
     *
     * @param fm Fragment辅助类
     * @param viewPager 翻页控件
     * @param fragments Fragment列表
     */
    public FragmentPageAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);

        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            // Running the add right away creates the fragment's view, which getView() returns
            // below.
            fragmentManager.executePendingTransactions();
        }

        // Pages are never detached because destroyItem does nothing, so a revisited view may still
        // have its parent; adding it only when it has none keeps it from being attached twice.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }

        return fragment.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        fragments.get(currentPosition).onPause();
        if (fragments.get(position).isAdded()) {
            fragments.get(position).onResume();
        }
        currentPosition = position;
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * 设置翻页回调
     *
     * @param listener 翻页回调
     */
    public void setPageListener(PageChangeCallback listener) {
        this.pageListener = listener;
    }

    public interface PageChangeCallback {
        void onPageSelected(int position);
        void onScrollStateChanged(int state);
        void onPageScrolled(int position, float offset, int offsetPixels);
    }

}
