/*
 * Picks which profile fragment fills the screen: OthersDataFragment for someone else's id,
 * OwnerDataFragment for the logged-in user. The choice is made once in initWidgets from the
 * EK_USER_ID extra and the stored login data.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.personal.fragment.OthersDataFragment
import com.dorromex.qiyeforandroid.personal.fragment.OwnerDataFragment

class PersonalInformationActivity : BaseActivity<BasePresenter>() {
    private var userId: String? = null

    companion object {
        /**
         * Key for both the incoming intent extra and the argument given to either fragment.
         */
        const val EK_USER_ID = "user_id"
    }

    override fun initData() {
    }

    override fun initWidgets() {
        userId = intent.getStringExtra(EK_USER_ID)
        userId?.let {
            // With no stored login this compares against null, so any given id is treated as
            // another user's; a missing extra skips this branch.
            if (userId != DataUtils.getUserData()?.userId) {
                showFragment(OthersDataFragment().apply {
                    arguments = Bundle().apply {
                        putString(EK_USER_ID, this@PersonalInformationActivity.userId ?: "")
                    }
                })
                return
            }
        }

        // Falls back to the logged-in id, and the fragment gets an empty string if nothing is
        // stored.
        userId = DataUtils.getUserData()?.userId
        showFragment(OwnerDataFragment().apply {
            arguments = Bundle().apply { putString(EK_USER_ID, this@PersonalInformationActivity.userId ?: "") }
        })
    }

    private fun showFragment(f: Fragment) {
        // Replaces whatever content_fl held, and commitAllowingStateLoss lets this go through even
        // after state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fl, f)
            .commitAllowingStateLoss()
    }

    override fun handleClick(v: View) {}

    override fun initView() {}

    override fun shouldWrapWithTitleBar() = false

    override fun initListeners() {}

    override fun getLayoutId() = R.layout.activity_personal_information
}
