package com.dorromex.qiyeforandroid.main.activity

import android.view.View
import android.widget.Button

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R

class NotWorkErrorActivity : BaseActivity<BasePresenter>() {
    override fun initData() {
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<Button>(R.id.retry_bt))
    }

    override fun handleClick(v: View) {
        finish()
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int = R.layout.activity_not_work_error
}
