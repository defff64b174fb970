/*
 * Pages through a list of fragments given at construction; a null list yields zero pages, and
 * getItem then returns null.
 */
package ui2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * Keeps the caller's list itself, so the pager reads the caller's later changes to it.
     */
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if(fragments != null) {
            return fragments.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position){
        if(fragments != null){
            return fragments.get(position);
        }

        return null;
    }
}
