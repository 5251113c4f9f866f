/*
 * Shows the signed-in user's profile header and business card completion, and sends taps on its
 * entries to other screens. initListeners routes five views to onViewClick, which sends logged-out
 * users to login and otherwise opens the screen matched to the tapped view. onResume re-reads
 * stored user data each time the fragment comes back, so edits made on the opened screens appear
 * on return.
 */
package com.dorromex.qiyeforandroid.personal.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.CreateArticleActivity
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.personal.activity.EditBusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.MyArticleActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.activity.SettingActivity
import com.dorromex.qiyeforandroid.personal.activity.WebsiteManageActivity
import kotlinx.android.synthetic.main.fragment_personal_center.*

@Suppress("SameParameterValue")
class PersonalCenterFragment : BaseFragment() {
    override fun initViews() {
        setTitleBarText(getString(R.string.app_name))
        setTitleBarRightDrawable(R.drawable.ic_setting)
    }

    override fun initListeners() {
        // Each view passed here reaches onViewClick, so a new entry needs a view here and a branch
        // in the when below.
        setClickListeners(
            website_cl,
            personal_data_cl,
            my_article_cv,
            create_fab,
            perfect_data_cl
        )

        // Settings opens without the login check that guards the other entries.
        setTitleBarRightClick {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun loadData() {

    }

    override fun onViewClick(v: View) {
        if (!isLogin()) {
            // The personal data entry leads to login without a toast
            if (v != personal_data_cl) {
                showToast(getString(R.string.please_login))
            }
            // Every registered entry, the floating create button included, leads here while logged
            // out, so no screen below opens without a login.
            startActivity(Intent(activity, LoginActivity::class.java))
            return
        }

        // A registered view with no branch here does nothing when tapped.
        when (v) {
            personal_data_cl -> startActivity(Intent(activity, PersonalInformationActivity::class.java))
            perfect_data_cl -> startActivity(Intent(activity, EditBusinessCardActivity::class.java))
            my_article_cv -> startActivity(Intent(activity, MyArticleActivity::class.java))
            website_cl -> startActivity(Intent(activity, WebsiteManageActivity::class.java))
            create_fab -> startActivity(Intent(activity, CreateArticleActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_personal_center

    override fun onResume() {
        super.onResume()

        // The order matters: showUserInfo makes perfect_data_cl visible when logged in, and
        // perfectProgress may then hide it again when all fields are filled.
        showUserInfo()
        perfectProgress()
    }

    private fun showUserInfo() {
        if (isLogin()) {
            val userData = DataUtils.getUserData()
            val businessCard = userData?.card
            user_name_tv.text =
                businessCard?.userName?.takeIf { it.isNotEmpty() } ?: getString(R.string.unset_nickname)
            account_tv.text = userData?.account

            user_pic_iv.load(
                businessCard?.userPic,
                holder = R.drawable.ic_header,
                error = R.drawable.ic_header
            )

            user_name_tv.visibility = View.VISIBLE
            account_tv.visibility = View.VISIBLE
            un_login_tv.visibility = View.GONE
            perfect_data_cl.visibility = View.VISIBLE
        } else {
            // The context is null once the fragment is detached, and then the avatar reset is
            // skipped.
            context?.let {
                user_pic_iv.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_header))
            }

            user_name_tv.visibility = View.GONE
            account_tv.visibility = View.GONE
            un_login_tv.visibility = View.VISIBLE
            perfect_data_cl.visibility = View.GONE
        }
    }

    // Counts the filled business card fields out of eight and shows the completion percentage
    private fun perfectProgress() {
        // Logged out, showUserInfo has already hidden the completion row, so nothing is counted.
        if (!isLogin()) return
        val userData = DataUtils.getUserData()
        val businessCard = userData?.card

        var count = 0

        if (!StringUtils.isEmpty(businessCard?.userPic)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.userName)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.phone)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.weixinNo)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.firmName)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.firmPost)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.cityName)) {
            count++
        }
        if (!StringUtils.isEmpty(businessCard?.serviceDesc)) {
            count++
        }

        // Zero filled fields still shows the row, with 0%.
        if (count != 8) {
            // Integer division truncates, so five fields give 500 / 8 = 62% and seven give 87%.
            perfect_progress_tv.text = getString(R.string.completed) + " ${count * 100 / 8}%"
            perfect_data_cl.visibility = View.VISIBLE
        } else {
            perfect_data_cl.visibility = View.GONE
        }
    }
}
