package com.dorromex.qiyeforandroid.obsoleting.commercial.fragment

import android.graphics.Color
import android.support.v4.app.Fragment
import android.view.View

import com.jaeger.library.StatusBarUtil
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.obsoleting.commercial.adapter.CommercialViewPageAdapter

import kotlinx.android.synthetic.main.fragment_commercial_dynamic.*

@Deprecated(message = "老版本代码")
class CommercialDynamicFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_commercial_dynamic

    override fun initViews() {
        setTitleBarText(getString(R.string.commercial_dynamic))

        val fragments = arrayOf<Fragment>(
                RecommendFragment(),
                AttentionFragment()
        )
        val titles = arrayOf(
                getString(R.string.recommend),
                getString(R.string.attention)
        )

        // childFragmentManager throws if the fragment is not attached, so initViews must run while
        // attached. The pages are added to it, so they live and are restored with this fragment.
        commercial_vp.adapter = CommercialViewPageAdapter(childFragmentManager, fragments, titles)
        // Tab labels come from the adapter's getPageTitle, so titles must stay in the same order
        // as fragments.
        commercial_tb.setupWithViewPager(commercial_vp)
    }

    override fun initListeners() {
    }

    override fun onViewClick(v: View) {

    }

    // The status bar is set back to white each time this fragment is shown again through a hide or
    // show transaction.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            StatusBarUtil.setColor(activity, Color.WHITE, 0)
        }
        super.onHiddenChanged(hidden)
    }
}
