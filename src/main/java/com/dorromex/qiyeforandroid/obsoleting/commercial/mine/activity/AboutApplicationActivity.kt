/*
 * Shows the installed version name and asks the server for the latest version as soon as the
 * screen loads. The install button is shown only when the server's version code is higher than the
 * installed one. The download URL from that response is kept in updateUrl, and requestUpdate later
 * hands it to UpdateService, so the version check must have finished before an install click has a
 * URL to download. An install click either starts the download at once or first asks for storage
 * permissions, and onRequestPermissionsResult starts it once every permission is granted. The
 * other clicks open agreement pages in WebViewActivity or copy the official-account text to the
 * clipboard.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.update.UpdateService
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.modle.AppVersion
import kotlinx.android.synthetic.main.activity_about_application.*
import okhttp3.FormBody

class AboutApplicationActivity : BaseActivity<BasePresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_application
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The version request is asynchronous, so the install button keeps its layout visibility
        // until the callback sets it.
        checkAppVersion()
        setTitleBarText(getString(R.string.about_app))
        // The version name gets a "v " prefix, so a versionName of 1.2.0 is shown as "v 1.2.0".
        version_code_tv.text = "v " + packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun initView() {
    }

    override fun initListeners() {
        val views = arrayOf(
            install_app_tv,
            user_agreement_tv,
            privacy_agreement_tv,
            copy_wechat_ll
        )
        setOnClickListeners(*views)
    }

    override fun handleClick(v: View) {
        // Views are matched by identity, and a click on any other view does nothing.
        when {
            v == install_app_tv -> installApp()
            // Both agreement rows open WebViewActivity and pass the page address in the webUrl
            // extra.
            v == user_agreement_tv -> startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("webUrl", "doc.app.example/serviceforios.html")
            )
            v == privacy_agreement_tv -> startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("webUrl", "doc.app.example/privacy-policy.html")
            )
            v == copy_wechat_ll -> {
                val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever text the account view shows at the moment of the click, with a
                // null clip label.
                manager.primaryClip = ClipData.newPlainText(null, wechat_Official_code_tv.text.toString())
                "公众号已复制到粘贴板".showToast()
            }
        }
    }

    /**
     * Stays empty until a version response arrives, and a response with null data resets it to
     * empty.
     */
    private var updateUrl = ""
    private fun checkAppVersion() {
        http {
            url = "https://api.app.example/appVersion/getLastVersion"
            parameterBody = FormBody.Builder().build()
            // Null data counts as version code 0, which is never above the installed code, so the
            // button stays hidden. For example, server 12 against installed 11 shows the button,
            // and 11 against 11 hides it.
            success = {
                val b = Gson().fromJson<RequestBean<AppVersion>>(
                    it,
                    object : TypeToken<RequestBean<AppVersion>>() {}.type
                )
                updateUrl = b.data?.url ?: ""
                if ((b.data?.versionCode ?: 0) > packageCode()) {
                    install_app_tv.visibility = View.VISIBLE
                } else {
                    install_app_tv.visibility = View.GONE
                }
            }
            // A null failure message is replaced by a fixed fallback text before the toast.
            fail = { (it ?: "请求错误").showToast() }
        }
    }

    private fun installApp(){
        val permissions = mutableListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()){
                    requestUpdate()
                    return
                }
            }
            // On API 23 and up the storage permissions are requested here, and the download starts
            // from onRequestPermissionsResult. On API 26 and up, an already-granted install
            // permission starts it directly above instead.
            requestPermissions(permissions.toTypedArray(), 123)
        }
    }

    /**
     * Returns 0 when the package lookup throws, so any positive server version code then counts as
     * newer.
     */
    private fun packageCode(): Int {
        val packageManager = this.packageManager
        var versionCode = 0
        try {
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // One denied permission is enough to return without downloading. The request code is not
        // compared, so the result of any permission request reaches this check. An empty result
        // array skips the loop and starts the download.
        for (value in grantResults) {
            if (value == PackageManager.PERMISSION_DENIED) {
                return
            }
        }
        requestUpdate()
        // super is reached only after the download has started, because a denial returns before
        // this line.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds and starts the download of updateUrl, storing the file under update/flag and showing
     * notifications for progress, success and failure.
     */
    private fun requestUpdate() {
        UpdateService.Builder
            .create(updateUrl)
            .setStoreDir("update/flag")//指定供外部读取文件目录
            .setIsSendBroadcast(true)
            .setDownloadSuccessNotificationFlag(1)//设置下载成功通知栏是否可见
            .setDownloadErrorNotificationFlag(1)//设置下载失败通知栏是否可见
            .setIcoResId(R.drawable.ic_logo)
            .setIcoSmallResId(R.drawable.ic_logo_round)//设置通知栏小图标
            .setDownloadNotificationFlag(1)//通知栏是否可见
            .setUpdateProgress(1)//在通知栏实时更新进度
            .build(this)
    }
}
