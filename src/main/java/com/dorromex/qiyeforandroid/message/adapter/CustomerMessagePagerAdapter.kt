/*
 * Hands a fixed array of fragments to a ViewPager and uses the title at the same index as each
 * page's label; the page count follows fragments, so titles needs at least as many entries.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class CustomerMessagePagerAdapter(fm: FragmentManager, private var fragments: Array<Fragment>, private val titles: Array<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
