/*
 * Shows a static help screen from activity_helptext with the helptext title. It loads no data and
 * handles no listeners or clicks.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R

class HelpTextActivity : BaseActivity<BasePresenter>() {
    override fun initView() {
        setTitleBarText(getString(R.string.helptext))
    }

    override fun initData() {
    }

    override fun handleClick(v: View) {
    }

    override fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_helptext
    }
}
