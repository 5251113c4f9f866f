/*
 * Holds an application Context set through initContext; reading it before that call throws, since
 * the field is lateinit.
 */
package com.vallero.tiancheng_utils

import android.content.Context

class BaseApp {
    companion object {
        private lateinit var mApplication: Context

        @Synchronized
        fun getContext(): Context {
            return mApplication
        }

        val context: Context
            @JvmName("context") get() = getContext()

        fun initContext(context: Context) {
            BaseApp.mApplication = context
        }
    }
}
