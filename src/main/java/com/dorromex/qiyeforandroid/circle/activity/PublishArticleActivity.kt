/*
 * Screen with only a title set and its layout; it registers no listeners and loads no data.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.view.View

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R

class PublishArticleActivity : BaseActivity<BasePresenter>() {
    override fun initWidgets() {
        setTitleBarText(getString(R.string.publish_article))
    }

    override fun initView() {}

    override fun initData() {}

    override fun initListeners() {
    }

    override fun handleClick(v: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_article
    }

}
