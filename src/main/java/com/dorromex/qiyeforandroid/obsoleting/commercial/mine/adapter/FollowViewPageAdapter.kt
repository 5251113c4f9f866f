/*
 * Pages a fixed fragment array through FragmentStatePagerAdapter; the count follows the fragments,
 * and each page title is read from titles at the same index.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class FollowViewPageAdapter(fm: FragmentManager, private var fragments: Array<Fragment>, private val titles: Array<String>) : FragmentStatePagerAdapter(fm) {


    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
