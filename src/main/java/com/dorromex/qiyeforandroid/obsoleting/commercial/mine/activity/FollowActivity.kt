/*
 * Shows the user's follow lists as two swipeable tabs. A ViewPager holds MyAttentionFragment and
 * AttentionForMeFragment, and a TabLayout is bound to it. The screen has no data loading,
 * listeners or click handling.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter.FollowViewPageAdapter
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.AttentionForMeFragment
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.MyAttentionFragment

/**
* 关注的列表
 * */
class FollowActivity : BaseActivity<BasePresenter>() {

    override fun initView() {
        setTitleBarText(getString(R.string.mine_attention))
        // Titles and fragments are matched by index, so entry 0 of each array belongs together;
        // reordering one array without the other mislabels the tabs.
        val pageTitle= arrayOf(getString(R.string.my_attention),getString(R.string.attention_for_me))
        val fragments = arrayOf<Fragment>(MyAttentionFragment(),AttentionForMeFragment())
        findViewById<ViewPager>(R.id.follow_vp).adapter=
            FollowViewPageAdapter(supportFragmentManager,fragments,pageTitle)
        // This runs after the adapter is set, so the TabLayout builds its tabs from the adapter's
        // page titles.
        findViewById<TabLayout>(R.id.follow_tb).setupWithViewPager(findViewById<ViewPager>(R.id.follow_vp))
    }

    override fun initData() {
    }

    override fun handleClick(v: View) {

    }

    override fun initListeners() {
    }


    override fun getLayoutId(): Int {
      return   R.layout.activity_follow
    }

}
