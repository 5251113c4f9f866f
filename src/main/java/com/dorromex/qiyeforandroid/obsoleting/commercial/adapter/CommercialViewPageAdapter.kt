/*
 * Feeds a ViewPager from two parallel arrays: position n shows fragments[n] with the title
 * titles[n], and the page count comes from fragments alone.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class CommercialViewPageAdapter(fm: FragmentManager, private var fragments: Array<Fragment>, private val titles: Array<String>): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int) = fragments[position]

    /**
     * Throws if titles is shorter than fragments.
     */
    override fun getPageTitle(position: Int) = titles[position]

    override fun getCount() = fragments.size
}
