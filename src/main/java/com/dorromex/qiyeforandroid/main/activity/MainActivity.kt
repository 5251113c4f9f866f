package com.dorromex.qiyeforandroid.main.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationManagerCompat
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.ashokvarma.bottomnavigation.TextBadgeItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.update.UpdateService
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.fragment.CircleMainFragment
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.AppVersion
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.message.fragment.MessageFragment
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.MineFragment
import com.dorromex.qiyeforandroid.personal.fragment.PersonalCenterFragment

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.FormBody

class MainActivity : BaseActivity<BasePresenter>(), BottomNavigationBar.OnTabSelectedListener {
    companion object {
        val SELECT_TAB = "select_tab"
    }


    lateinit var badgeItem: TextBadgeItem
    override fun isFullScreen(): Boolean =
        false

    override fun getLayoutId(): Int =
        R.layout.activity_main

    override fun initView() {
        initBottomNavigation()
        addFragment(fragments)
        setupStatusBar()
       setTitleBarVisibility(View.GONE)

    }

    override fun loadData(isRefresh: Boolean) {
        super.loadData(isRefresh)
        checkToken()
    }

    override fun initData() {
        bottom_navigation_bar.selectTab(intent.getIntExtra(SELECT_TAB, 0))
    }

    override fun initListeners() {
        checkAppVersion()
        messageFragment.setUnReadChangeListner(object : MessageFragment.UnReadChangeListner {
            override fun unReadChange(oldUnread: Int, currentUnread: Int) {
                badgeItem.setText(currentUnread.toString())
                if (currentUnread == 0) {
                    badgeItem.hide()
                } else {
                    badgeItem.show()
                }
            }

        })
    }

    override fun handleClick(v: View) {
    }


    fun initBottomNavigation() {
        bottom_navigation_bar.clearAll()
        var totalUnReadMsg: Int
        totalUnReadMsg = AppDataBase.getInstance().messageTypeDao().getTotalUnRead()
        badgeItem = TextBadgeItem().setBorderWidth(1)
            .setBackgroundColorResource(R.color.red)
            .setHideOnSelect(false)
        if (totalUnReadMsg > 0) {
            badgeItem.show()
        } else {
            badgeItem.hide()
        }
        bottom_navigation_bar
            .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
            .setInActiveColor(R.color.text_color_gray)
            .setMode(BottomNavigationBar.MODE_FIXED)
            .addItem(
                BottomNavigationItem(R.drawable.ic_tab_news_s, getString(R.string.app_name))
                    .setInactiveIconResource(R.drawable.ic_tab_news)
            )
            .addItem(
                BottomNavigationItem(R.drawable.ic_tab_qidian_s, getString(R.string.qi_dian))
                    .setInactiveIconResource(R.drawable.ic_tab_qidian)
            )
            .addItem(
                BottomNavigationItem(R.drawable.ic_tab_message_s, getString(R.string.message))
                    .setInactiveIconResource(R.drawable.ic_tab_message)
                    .setBadgeItem(badgeItem)
            )
        bottom_navigation_bar.setFirstSelectedPosition(0).initialise()
        bottom_navigation_bar.setTabSelectedListener(this);
    }

    private var pos = 1

    override fun onTabReselected(position: Int) {
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabSelected(position: Int) {

        showFragment(fragments[position])
        pos = position
    }

    private val fragments: ArrayList<BaseFragment> by lazy {
        arrayListOf<BaseFragment>(
            CircleMainFragment(),
            PersonalCenterFragment(),
            messageFragment,
            MineFragment()
        )
    }


    val messageFragment = MessageFragment()
    private fun addFragment(list: ArrayList<BaseFragment>) {
        var transaction = supportFragmentManager.beginTransaction()
        for (fragment in list) {
            transaction.add(R.id.main_fl, fragment)
            transaction.hide(fragment)
        }
        transaction.show(list[0])
        transaction.commit()
    }


    private fun showFragment(fragment: Fragment) {
        var transaction = supportFragmentManager.beginTransaction()
        for (mFragment in fragments) {
            transaction.hide(mFragment)
        }
        transaction
            .show(fragment)
            .commit()
    }

    private fun checkAppVersion() {
        http {
            url = ("https://api.example/appVersion/getLastVersion")
            parameterBody = FormBody.Builder().build()
            success = { s ->
                val bean = Gson().fromJson<RequestBean<AppVersion>>(
                    s,
                    object : TypeToken<RequestBean<AppVersion>>() {}.type
                )
                updateUrl = bean.data?.url ?: ""
                if ((bean.data?.versionCode ?: 0) > packageCode()) {
                    showUpdateDialog(bean.data)
                }
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    private var updateUrl = ""

    // 弹出更新对话框，确认后申请存储权限并开始下载
    private fun showUpdateDialog(appVersion: AppVersion?) {
        DialogUtils.showDialog(this, appVersion?.title, appVersion?.content) {
            val list = mutableListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
//8.0系统需要获取安装未知应用程序权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val hasInstallPermission = packageManager.canRequestPackageInstalls()
                    if (hasInstallPermission) {
                        requestUpdate()
                        return@showDialog
                    }
                }
                requestPermissions(list.toTypedArray(), 123)
            }

        }

    }


    private fun packageCode(): Int {
        val manager = packageManager
        var code = 0
        try {
            val info = manager.getPackageInfo(packageName, 0)
            code = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return code
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        var checkPermissionResult = true
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                checkPermissionResult = false
                break
            }
        }
        if (!checkPermissionResult) {
            return
        }
        requestUpdate()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun requestUpdate() {

        UpdateService.Builder.create(updateUrl)
            .setStoreDir("update/flag")
            .setIsSendBroadcast(true)
            .setDownloadSuccessNotificationFlag(
                1
            )
            .setDownloadErrorNotificationFlag(
                1
            )
            .setIcoResId(R.drawable.ic_logo)
            .setIcoSmallResId(R.drawable.ic_logo_round)
            .setDownloadNotificationFlag(
                1
            )
            .setUpdateProgress(5)
            .build(this)
    }

    private fun checkNotification(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }


    override fun onResume() {
        super.onResume()
        JPushInterface.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        JPushInterface.onPause(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        bottom_navigation_bar.selectTab(intent?.getIntExtra(SELECT_TAB, 0) ?: 0)
    }

    private fun checkToken() {
        http {
            url = ("https://api.example/login/checkToken")
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder().build()
            success = { s -> }
            fail = { it ->
                if (it?.startsWith("网络未连接") != true) {
                    AppDataBase.getInstance().userDao().update("")
                }
            }
        }
    }
}
