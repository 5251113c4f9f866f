/*
 * Full-screen text editor that hands its text back to the caller. initView fills the field from
 * the content extra and focuses it. The title bar's right button returns the text as text_content
 * with RESULT_OK and finishes.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import kotlinx.android.synthetic.main.activity_content_input.*

class ContentInputActivity : BaseActivity<BasePresenter>() {


    override fun initView() {
        setTitleBarText(getString(R.string.edit_text))
        setTitleBarRightText(getString(R.string.finish))
        if (intent.hasExtra("content")) {
            content_et.setText(intent.getStringExtra("content"))
        }
        // Making the field focusable in touch mode before requestFocus lets it take focus as soon
        // as the screen opens.
        content_et.isFocusable = true
        content_et.isFocusableInTouchMode = true
        content_et.requestFocus()
    }

    override fun handleClick(view: View) {

    }

    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.activity_content_input

    override fun initListeners() {
        setTitleBarRightClick {
            // Empty input keeps the screen open and shows a toast instead of returning;
            // whitespace-only text still counts as content.
            if (content_et.text.toString().length > 0) {
                setResult(Activity.RESULT_OK, Intent().putExtra("text_content", content_et.text.toString()))
                finish()
            } else {
                showToast("内容不能为空")
            }
        }
    }

}
