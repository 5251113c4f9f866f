/*
 * Confirmation screen without the title bar. Its one button forwards the "webUrl" extra this
 * screen was started with to WebViewActivity and then closes this screen.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.content.Intent
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import kotlinx.android.synthetic.main.activity_create_website_success.*

class CreateWebsiteSuccessActivity : BaseActivity<BasePresenter>() {
    override fun initWidgets() {

    }

    override fun initView() {
    }

    override fun initData() {
    }

    // Returning false opts this screen out of the title-bar wrapping that BaseActivity applies to
    // the layout.
    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_website_success
    }

    override fun initListeners() {
        setOnClickListeners(website_bt)
    }

    override fun handleClick(v: View) {
        if (v == website_bt) {
            val intent = Intent(this@CreateWebsiteSuccessActivity, WebViewActivity::class.java)
            // The qualified intent is the one that started this activity, not the new one. A
            // missing extra forwards null.
            intent.putExtra("webUrl", this@CreateWebsiteSuccessActivity.intent.getStringExtra("webUrl"))
            startActivity(intent)
            // Finishing after the launch means pressing back on the web page skips this
            // confirmation screen.
            finish()
        }
    }

}
