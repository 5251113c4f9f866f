/*
 * Keeps the application instance in a companion field for app-wide context lookups, then sets up
 * the push, sharing, analytics-logging and crash-reporting libraries when the process starts.
 */
package com.dorromex.qiyeforandroid.main

import android.app.Application
import android.content.Context

import cn.jpush.android.api.JPushInterface

import com.mob.MobSDK
import com.vallero.tiancheng_utils.BaseApp
import com.dorvivia.qdq.ShareUtil
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()
        // This assignment has to run before any `context` or `getContext()` call, because reading
        // a `lateinit` property that has no value yet throws
        // `UninitializedPropertyAccessException`.
        mApplication = this
        BaseApp.initContext(this)
        MobSDK.init(this)
        JPushInterface.init(this)
        JPushInterface.setDebugMode(true)
        ShareUtil.init(this)

        UMConfigure.setLogEnabled(true)


        initBugly()
    }

    private fun initBugly() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)
    }

    companion object {
        lateinit var mApplication: Context


        val context: Context
            /**
             * Java callers see this as `context()`, a synchronized getter that returns the same
             * object as `getContext()`.
             */
            @JvmName("context") @Synchronized get() = mApplication

        fun getContext(): Context = mApplication

    }

}
