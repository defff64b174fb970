/*
 * Backs a FragmentPagerAdapter with a list that setFragments replaces in full, while getItem and
 * getCount read that list. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the current page,
 * and a null FragmentManager throws at construction through fm!!.
 */
package com.app.hero.ui.context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragments: ArrayList<Fragment>

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun setFragments(fragments: ArrayList<Fragment>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
    }

    init {
        fragments = ArrayList()
    }
}
