/*
 * Shows one company's profile, fetched by an id passed in the intent, and lets the user open its
 * website, dial its phone, email it, and follow or unfollow it. initData starts the profile
 * request. On success the parsed CompanyProfile is stored in company and isFollow, drawn by
 * showCompanyData, and the id is appended to the shared companyIdList. Click handlers read that
 * stored state, so the website links do nothing until the profile has loaded. Following requires
 * login, and only a successful server reply changes isFollow and the star.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.dp2px
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.companyIdList
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CompanyProfile
import kotlinx.android.synthetic.main.activity_company_profile_detail.*
import okhttp3.FormBody

class CompanyProfileDetailActivity : BaseActivity<BasePresenter>() {
    /**
     * Follow state as the server reports it; requestFollow is called with its negation, so each
     * tap asks for the opposite state.
     */
    private var isFollow = false
    /**
     * Null until a profile response carries data; handlers that need it skip silently while it is
     * null.
     */
    private var company: CompanyProfile? = null

    override fun initData() {
        // Without the extra no request is made and the screen stays unfilled.
        if (intent.hasExtra("companyId")) {
            val companyId = intent.getStringExtra("companyId")
            requestCompanyProfile(companyId)
        }
    }

    override fun setupStatusBar() {
        StatusBarUtil.setLightMode(this)
        StatusBarUtil.setColor(this, 0, 0)
    }

    override fun initListeners() {
        setOnClickListeners(get_more_tv, website_ip_tv, follow_cv, back_iv, phone_number_tv, email_ip_tv)
    }

    override fun handleClick(v: View) {
        when (v) {
            // Both open the company's domain in the in-app web view.
            get_more_tv, website_ip_tv -> {
                company?.let {
                    val intent = Intent(this@CompanyProfileDetailActivity, WebViewActivity::class.java)
                    intent.putExtra("webUrl", it.domain)
                    startActivity(intent)
                }
            }
            follow_cv -> {
                if (isLogin()) {
                    // For example, with isFollow false this calls requestFollow(true), which posts
                    // to addFollow.
                    requestFollow(!isFollow)
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this@CompanyProfileDetailActivity, LoginActivity::class.java))
                }
            }
            phone_number_tv -> {
                // The text may include the extension suffix added in showCompanyData, so the whole
                // displayed string is handed to the dialer.
                val data = Uri.parse("tel:" + phone_number_tv.text)
                val intent = Intent(Intent.ACTION_DIAL, data)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            email_ip_tv -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:${email_ip_tv.text}")
                startActivity(intent)
            }
            back_iv -> finish()
        }
    }

    private fun requestCompanyProfile(companyId: String) {
        showLoadingDialog()
        // With no stored user data, an empty token header is still sent.
        val token = DataUtils.getUserData()?.token ?: ""
        val tokenHeaders = ArrayList<Pair<String, String>>().apply {
            add(Pair("token", token))
            // a company that was requested before also sends its id as stateFlag
            companyIdList.firstOrNull { it == companyId }?.let {
                // The match always equals companyId, so this check only skips an empty id.
                if (it.isNotEmpty()) {
                    add(Pair("stateFlag", companyId))
                }
            }
        }
        http {
            url = "https://api.example/company/companyProfile"
            headers.addAll(tokenHeaders)
            parameterBody = FormBody.Builder().add("companyId", companyId).build()
            // If the body has no data, isFollow becomes false and nothing is shown, yet the id is
            // still appended, so the next request for it sends stateFlag; each success appends
            // again, so duplicates accumulate.
            success = {
                val type = object : TypeToken<RequestBean<CompanyProfile>>(){}.type
                val bean = Gson().fromJson<RequestBean<CompanyProfile>>(it, type)
                isFollow = bean.data?.isFollow?: false
                company = bean.data
                bean.data?.let { data -> showCompanyData(data) }
                dismissLoadingDialog()
                companyIdList.add(companyId)
            }
            // The loading dialog is dismissed on both the success and fail paths.
            fail = {
                showToast(it?: "请求错误")
                dismissLoadingDialog()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCompanyData(it: CompanyProfile) {
        // The image is loaded at 1080 wide and 187dp high, converted to pixels.
        company_photo_rv.load(it.pic, 1080, dp2px(187, this))
        company_name_tv.text = it.name
        type_profile_tv.text = it.industryType
        // Both the heading and the content field show industryType.
        type_content_tv.text = it.industryType
        scope_content_tv.text = it.businessScope
        phone_number_tv.text = it.phone
        // For example, phone "123" with extPhone "45" displays "123转45".
        it.extPhone?.let { extPhone ->
            phone_number_tv.text = it.phone + "转" + extPhone
        }
        email_ip_tv.text = it.email
        website_ip_tv.text = it.domain
        profile_content_tv.text = it.content
        star_tv.isSelected = it.isFollow
    }

    private fun requestFollow(follow: Boolean) {
        // The endpoint is chosen from the requested state, not from the current isFollow.
        val url = if (follow) "https://api.example/follow/addFollow" else "https://api.example/follow/unFollow"
        val token = DataUtils.getUserData()?.token
        http {
            this.url = url
            this.token = token
            // If the profile never loaded, an empty companyId is posted.
            parameterBody = FormBody.Builder().add("companyId", company?.companyId ?: "").build()
            success = {
                refreshFollowButton(follow)
            }
            fail = { showToast(it ?: "请求错误") }
        }
    }

    /**
     * Sets state to the requested value rather than toggling it, so the local flag and the star
     * match what the server accepted.
     */
    private fun refreshFollowButton(follow: Boolean) {
        if (follow) {
            showToast(getString(R.string.follow_succese))
            isFollow = true
            star_tv.isSelected = true
        } else {
            showToast(getString(R.string.unfollowed))
            isFollow = false
            star_tv.isSelected = false
        }
    }

    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

    override fun initView() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_company_profile_detail
    }
}
