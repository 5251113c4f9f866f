/*
 * Reads device and app identity through BaseApp.context: the ANDROID_ID setting, the brand and
 * model, and this package's version name and code.
 */
package com.vallero.tiancheng_utils.utils

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.vallero.tiancheng_utils.BaseApp

object DeviceUtils {
    @SuppressLint("HardwareIds")
    fun getAndroidID(): String {
        // 获取 Android ID
        val deviceId: String = Settings.Secure.getString(
            BaseApp.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        return deviceId
    }

    /**
     * 机型
     */
    fun getDeviceModel(): String {
        // Joined with a hyphen, as BRAND-MODEL.
        return "${Build.BRAND}-${Build.MODEL}"
    }

    /**
     * 版本名称
     */
    fun getVersionName(): String {
        val context = BaseApp.context
        // Both version getters query the app's own package with flags 0 and read one field from
        // the result.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * 版本号
     */
    fun getVersionCode(): Int {
        val context = BaseApp.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

}
