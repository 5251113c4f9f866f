package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R

/**
 * Only sets the title; no click listeners are registered, so handleClick receives nothing.
 */
class TradeDetailsActivity : BaseActivity<BasePresenter>(){
    override fun getLayoutId(): Int = R.layout.activity_trade_details

    override fun initData() {
        setTitleBarText(getString(R.string.order_details))
    }

    override fun initView() {
    }

    override fun initListeners() {

    }

    override fun handleClick(v: View) {

    }
}
