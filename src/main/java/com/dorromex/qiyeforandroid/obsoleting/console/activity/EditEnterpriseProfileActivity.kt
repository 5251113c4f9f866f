/*
 * Lets the user edit a brief text and hand it back to the activity that opened this one. The text
 * passed in the "current" extra fills the field when the view is set up. The title bar's right
 * action sends the field's contents back under "brief" and finishes. Tapping the template view
 * replaces the field with a fixed, sectioned outline.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R

class EditEnterpriseProfileActivity : BaseActivity<BasePresenter>() {
    override fun initView() {
        setTitleBarRightText(getString(R.string.confirm))
        // A missing "current" extra yields null here, which leaves the field empty rather than
        // failing.
        intent.getStringExtra("current").run {
            findViewById<EditText>(R.id.brief_et).setText(this)
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_enterprise_profile
    override fun initListeners() {
        setTitleBarRightClick {
            findViewById<EditText>(R.id.brief_et).text.toString().run {
                // The caller reads the edited text from the "brief" extra; an empty field still
                // returns RESULT_OK with an empty string.
                setResult(Activity.RESULT_OK, Intent().putExtra("brief", this))
                finish()
            }
        }
        // Only the template view is registered, so handleClick does not check which view was
        // clicked.
        setOnClickListeners(findViewById(R.id.model))
    }

    override fun handleClick(v: View) {
        requestBriefModel()
    }

    @SuppressLint("SetTextI18n")
    private fun requestBriefModel() {
        // This overwrites whatever the user has typed, without asking. The template has six
        // bracketed headings, each followed by a hint line and separated by blank lines.
        findViewById<EditText>(R.id.brief_et).setText(
                "【公司概况】" +
                        "\n\n" +
                        "这里面可以包括注册时间，注册资本，公司性质，技术力量，规模，员工人数，员工素质等;" +
                        "\n\n" +
                        "【公司发展状况】" +
                        "\n\n" +
                        "公司的发展速度，有何成绩，有何荣誉称号等;" +
                        "\n\n" +
                        "【 公司文化】" +
                        "\n\n" +
                        "公司的目标，理念，宗旨，使命，愿景，寄语等;" +
                        "\n\n" +
                        "【 公司主要产品】" +
                        "\n\n" +
                        "性能，特色，创新，超前;" +
                        "\n\n" +
                        "【销售业绩及网络】" +
                        "\n\n" +
                        "销售量，各地销售点等;" +
                        "\n\n" +
                        "【 售后服务】" +
                        "\n\n" +
                        "主要是公司售后服务的承诺。"
        )
    }
}
