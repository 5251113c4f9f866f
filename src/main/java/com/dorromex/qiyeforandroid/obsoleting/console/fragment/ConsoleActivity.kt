/*
 * Shows a console screen that lists locally stored companies, shows visit counts for the selected
 * company, and sends taps on feature tiles to other screens. initData runs on every onResume. It
 * reads companies from the local database and the saved company id, fills the drop-down, and, when
 * a stored user has a token, requests totals that showPageView then draws per channel. Picking a
 * company in the drop-down calls the switch endpoint; only on success does it save the new id,
 * refresh the totals and update currentCompanyUrl, which the promote tile opens in a web view.
 * Login-gated tiles send signed-out users to the login screen instead.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.CompanyModel
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.modle.PageView
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.obsoleting.console.activity.CustomerMessageActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.InformationActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.InviteCodeActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.ServiceManagementActivity
import com.dorromex.qiyeforandroid.personal.activity.QuicklyCreateWebsite

import kotlinx.android.synthetic.main.activity_console.*

import okhttp3.FormBody

class ConsoleActivity : BaseActivity<BasePresenter>() {
    /**访问量**/
    private var pageView: PageView? = null

    /**用户信息  可能为空**/
    private var user: User? = null

    /**当前显示的官网url**/
    private var currentCompanyUrl: String = ""

    /**公司列表**/
    private var companyList: List<CompanyModel> = listOf()


    /**
     * Rebuilds companyList and currentCompanyUrl from the local company table and the saved
     * "companyId"; if the table query returns null, both keep their previous values. Worked case:
     * with companies [A, B] and saved id B, index 0 first sets the URL to A's domain, then B
     * matches and overwrites it with B's domain; with a saved id matching neither, the URL stays
     * at A's domain.
     */
    override fun initData() {
        //查询所有公司
        val queryAll = AppDataBase.getInstance().companyDao().queryAll()
        // The saved id defaults to "" when absent, so unless a stored company has that id, no
        // entry is flagged main and the first company's domain is used.
        val companyId = SPUtil["companyId", ""].toString()
        queryAll?.let { list ->
            val tempList = mutableListOf<CompanyModel>()
            // Each company becomes a CompanyModel flagged main only when its id equals the saved
            // one; null name, logo and domain become empty strings.
            list.forEachIndexed { index, company ->
                val isMainCompany = if (company.companyId == companyId) {
                    //公司id跟本地保存的一样 是主公司
                    currentCompanyUrl = company.domain.orEmpty()
                    true
                } else {
                    if (index == 0) {
                        currentCompanyUrl = list[0].domain.orEmpty()
                    }
                    false
                }
                tempList.add(CompanyModel(company.companyId, isMainCompany, company.name.orEmpty(), company.logo.orEmpty()))
            }
            companyList = tempList
        }

        //如果列表有公司 显示公司列表 如果没有 显示应用名
        if (companyList.isNotEmpty()) {
            shouldWrapWithTitleBar()
            // Skipping the drop-down update once the activity is finishing avoids filling views of
            // a screen that is going away.
            if (!isFinishing) {
                drop_down_list.setData(companyList.toMutableList())
            }
        } else {
            // With no companies, the drop-down only shows the app name.
            drop_down_list.setText(this.getString(R.string.app_name))
        }

        val userData = DataUtils.getUserData()
        userData?.let {
            user = it
            // Totals are requested only for a stored user with a non-empty token; otherwise the
            // counters keep whatever they showed before.
            if (!it.token.isNullOrEmpty()) {
                //请求访问量
                requestTotalBrowse()
            }
        }
    }

    /**
     * Each tile background is cast to GradientDrawable, so the layout must give these icons
     * shape-drawable backgrounds or the cast throws. The banner is typed as ConvenientBanner<Int>
     * because its pages are drawable resource ids, here a single image.
     */
    override fun initWidgets() {

        //所有的图标背景颜色
        (promote_iv.background as GradientDrawable).setColor(ContextCompat.getColorStateList(this, R.color.default_blue))
        (feedback_iv.background as GradientDrawable).setColor(ContextCompat.getColorStateList(this, R.color.dark_green))
        (create_website_iv.background as GradientDrawable).setColor(ContextCompat.getColorStateList(this, R.color.gray))
        (service_management_iv.background as GradientDrawable).setColor(ContextCompat.getColorStateList(this, R.color.yellow))
        (invite_code_iv.background as GradientDrawable).setColor(ContextCompat.getColorStateList(this, R.color.sky_blue))


        //控制台banner
        val list = listOf(R.drawable.app_banner)
        val consoleCb = console_cb as ConvenientBanner<Int>
        consoleCb.setPages(
                CBViewHolderCreator {
                    // The creator builds a new holder each time the banner asks for one, and each
                    // holder owns one ImageView.
                    return@CBViewHolderCreator BannerImageHolderView()
                }, list
        ).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

    }

    override fun initView() {
    }

    override fun initListeners() {
        //选择公司
        drop_down_list.onClickListener {
            // The drop-down hands back the chosen company id; an absent user sends an empty token.
            selectCompany(user?.token ?: "", it)
        }

        // All six tiles route through handleClick below, which tells them apart by view identity.
        setOnClickListeners(create_website_ll, feedback_ll, browse_ll, promote_ll, service_management_ll, invite_code_ll)
    }

    override fun handleClick(v: View) {
        when (v) {
            create_website_ll -> {//创建公司
                val list = AppDataBase.getInstance().companyDao().queryAll()
                // Creating a site is blocked while any stored company is idle; the list is re-read
                // from the database on every tap.
                val idleCompanies = list?.filter { it.isIdle }
                if (idleCompanies!!.isEmpty()) {
                    startActivity(Intent(this, QuicklyCreateWebsite::class.java))
                } else {
                    showToast(getString(R.string.isIdle_toast))
                }
            }

            feedback_ll -> {    //客户留言
                if (isLogin()) {
                    startActivity(Intent(this, CustomerMessageActivity::class.java))
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }

            // Needs both a login and at least one stored company; the last fetched pageView, which
            // may still be null, is passed along as an extra.
            browse_ll -> {  //访问量
                if (isLogin()) {
                    val list = AppDataBase.getInstance().companyDao().queryAll()
                    if (list != null && list.isNotEmpty()) {

                        val intent = Intent(this, InformationActivity::class.java)
                        intent.putExtra("pageView", pageView)
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.create_company))
                    }
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }

            service_management_ll -> {//服务管理
                if (isLogin()) {
                    startActivity(Intent(this, ServiceManagementActivity::class.java))
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }

            promote_ll -> {  //推广
                val list = AppDataBase.getInstance().companyDao().queryAll()
                // The elvis operator binds tighter than the comparison, so a null list counts as
                // size 0 and shows the create-company toast.
                if (list?.size ?: 0 > 0) {
                    // currentCompanyUrl is empty when a switch found no stored match or the chosen
                    // company had no domain; the first stored company's domain is then used and
                    // kept.
                    if (currentCompanyUrl == "") {
                        currentCompanyUrl = list!![0].domain.orEmpty()
                    }
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("webUrl", currentCompanyUrl)
                    startActivity(intent)
                } else {
                    showToast(getString(R.string.create_company))
                }
            }

            invite_code_ll -> { //邀请码
                if (isLogin()) {
                    startActivity(Intent(this, InviteCodeActivity::class.java))
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            else -> {
            }
        }
    }


    //请求整体访问量
    private fun requestTotalBrowse() {
        // Posts an empty form with the user's token. On success the body is parsed as
        // RequestBean<PageView> through a TypeToken, so Gson keeps the generic type, and the
        // counters are redrawn.
        http {
            setUrl("https://service.example/browse/browseState")
            setToken(user?.token)
            setParameterBody(FormBody.Builder().build())
            setSuccess {
                val bean =
                        Gson().fromJson<RequestBean<PageView>>(it, object : TypeToken<RequestBean<PageView>>() {}.type)
                pageView = bean.data
                //显示访问量
                showPageView()
            }
            // A null error message falls back to a fixed text.
            setFail { e ->
                showToast(e ?: "请求错误")
            }
        }
    }

    //显示访问量
    private fun showPageView() {
        // Draws the app, pc, mp and wap counts. For pc, mp and wap, -1 marks the channel as
        // unavailable, shown with a gray icon and a not-available label. Any other value shows the
        // number in dark gray beside the channel's own icon tint.
        app_num_tv.text = "${pageView?.app}"
        if (pageView?.pc == -1) {
            setColor(pc_iv, R.drawable.ic_pc, R.color.base_gray)
            pc_num_tv.setTextColor(ContextCompat.getColor(this, R.color.base_gray))
            pc_num_tv.text = getString(R.string.not_available)
        } else {
            setColor(pc_iv, R.drawable.ic_pc, R.color.ic_pc_color)
            pc_num_tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
            pc_num_tv.text = "${pageView?.pc}"
        }

        if (pageView?.mp == -1) {
            setColor(mp_iv, R.drawable.ic_mp, R.color.base_gray)
            mp_num_tv.setTextColor(ContextCompat.getColor(this, R.color.base_gray))
            mp_num_tv.text = getString(R.string.not_available)
        } else {
            setColor(mp_iv, R.drawable.ic_mp, R.color.ic_mp_color)
            mp_num_tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
            mp_num_tv.text = "${pageView?.mp}"
        }
        if (pageView?.wap == -1) {
            setColor(phone_iv, R.drawable.ic_phone, R.color.base_gray)
            phone_num_tv.setTextColor(ContextCompat.getColor(this, R.color.base_gray))
            phone_num_tv.text = getString(R.string.not_available)
        } else {
            setColor(phone_iv, R.drawable.ic_phone, R.color.ic_phone_color)
            phone_num_tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
            phone_num_tv.text = "${pageView?.wap}"
        }
    }

    /**
     * Loads the vector resource with the activity theme and tints it with the given color resource
     * before setting it on the view.
     */
    private fun setColor(
            view: ImageView,
            svg: Int,
            color: Int
    ) {
        // create() can return null; the image is then cleared rather than showing an untinted icon.
        val drawable = VectorDrawableCompat.create(view.resources, svg, theme)
        drawable?.setTint(ContextCompat.getColor(this, color))
        view.setImageDrawable(drawable)

    }

    /**
     * 选择公司
     */
    private fun selectCompany(token: String, companyId: String) {

        // Switches the current company on the server. Local state changes only in the success
        // callback, so a failed switch leaves the saved id, totals and URL as they were.
        http {
            setUrl("https://service.example/company/switchCompany")
            setToken(token)
            setParameterBody(
                    FormBody.Builder()
                            .add(
                                    "companyId", companyId
                            )
                            .build()
            )
            setSuccess {
                //保存公司id
                SPUtil.put("companyId", companyId)
                showToast(this@ConsoleActivity.getString(R.string.select_company_success))

                //更新访问量
                requestTotalBrowse()
                //获取所有公司列表  更新当前显示的官网地址
                val queryAll = AppDataBase.getInstance().companyDao().queryAll()
                // The URL comes from the local table; if the chosen id is not stored there,
                // currentCompanyUrl becomes empty and the promote tile falls back to the first
                // company's domain.
                val company = queryAll?.find { it.companyId == companyId }
                currentCompanyUrl = company?.domain.orEmpty()
            }
            setFail {
                showToast(this@ConsoleActivity.getString(R.string.select_company_fail))
            }
        }

    }

    /**
     * Reloading on every resume picks up company, login or token changes made on screens opened
     * from here, and requests the totals again.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.activity_console


    /**
     * Banner page holder; createView must run before UpdateUI, since UpdateUI uses the ImageView
     * created there.
     */
    open class BannerImageHolderView : Holder<Int> {
        private var imageView: ImageView? = null

        override fun createView(context: Context): View {
            // 可以通过layout文件来创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页滑动
            imageView = ImageView(context)
            // FIT_XY stretches the banner image to the page size without keeping its aspect ratio.
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            return imageView!!
        }

        /**
         * data is a drawable resource id taken from the list passed to setPages.
         */
        override fun UpdateUI(context: Context, position: Int, data: Int) {
            imageView!!.setImageResource(data)
        }

    }
}
