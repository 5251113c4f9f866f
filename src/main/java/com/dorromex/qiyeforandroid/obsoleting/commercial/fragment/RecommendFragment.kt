/*
 * On loadData, the fragment reads the stored user and calls requestRecommend for a first,
 * non-load-more request. That request only shows the loading dialog, and only while isFirst is
 * true.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.fragment

import android.view.View

import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.DynamicEntity
import com.dorromex.qiyeforandroid.main.modle.User

@Deprecated(message = "老版本代码")
class RecommendFragment : BaseFragment() {

    private var lastTime = 0L

    /**
     * Null until loadData assigns it, and null again when no user is stored.
     */
    private var user: User? = null

    private var data: List<DynamicEntity> = ArrayList()

    private var isFirst = true

    override fun getLayoutId() = R.layout.fragment_recommend

    override fun loadData() {
        user = DataUtils.getUserData()

        // Passes isLoadMore as false with a lastTime of 0L.
        requestRecommend(false, 0L)
    }

    override fun initViews() {
    }

    override fun initListeners() {
    }

    /**
     * The lastTime parameter shadows the field of the same name, so the field is not read here.
     */
    private fun requestRecommend(isLoadMore: Boolean, lastTime: Long) {
        if (isFirst) {
            showLoadingDialog()
        }
    }

    override fun hasTitleBar() = false

    override fun onViewClick(v: View) {
    }
}
