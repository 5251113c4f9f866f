/*
 * Settings screen with four text rows, each opening another screen. The base activity drives it
 * through initView, initListeners and handleClick. initListeners registers the four rows for
 * clicks. handleClick matches the clicked view against each row, looked up again by id, and starts
 * the matching activity. Only the account security row checks login first.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.AboutApplicationActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.CreateProposalActivity

class SettingActivity : BaseActivity<BasePresenter>() {

    override fun initView() {
        setTitleBarText(getString(R.string.setting))
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<TextView>(R.id.account_security_tv),//账户安全
                findViewById<TextView>(R.id.feedback_tv),//意见反馈
                findViewById<TextView>(R.id.help_text_tv),//帮助文档
                findViewById<TextView>(R.id.about_app_tv))//关于应用
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun initData() {}

    override fun handleClick(v: View) {
        // The when tests equality with fresh findViewById lookups, so a branch fires only for the
        // same row view that initListeners registered; any other view falls through and does
        // nothing.
        when (v) {
            findViewById<TextView>(R.id.account_security_tv) -> {
                if (!isLogin()) {
                    showToast(R.string.please_login)
                    startActivity(Intent(this, LoginActivity::class.java))
                    // Returning here keeps AccountSecurityActivity from starting while logged out;
                    // the login screen opens instead.
                    return
                }
                startActivity(Intent(this, AccountSecurityActivity::class.java))
            }
            findViewById<TextView>(R.id.feedback_tv) -> startActivity(Intent(this, CreateProposalActivity::class.java))
            findViewById<TextView>(R.id.help_text_tv) -> {
                val intent = Intent(this, WebViewActivity::class.java)
                // The help page address goes to WebViewActivity under the "webUrl" extra key.
                intent.putExtra("webUrl", "help.example/app_help.html")
                startActivity(intent)
            }
            findViewById<TextView>(R.id.about_app_tv) -> startActivity(Intent(this, AboutApplicationActivity::class.java))
        }
    }

}
