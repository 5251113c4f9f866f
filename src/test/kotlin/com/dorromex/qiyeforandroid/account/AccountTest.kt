package com.dorromex.qiyeforandroid.account

import android.app.Activity
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils

/** The account screens' helpers: taps past the click guard, SMS codes, toasts. */
abstract class AccountTest : AppTest() {

    /** Waits until the stored user holds [token]. */
    fun assertStored(token: String?) = waitUntil("user stored in Room") { DataUtils.getUserData()?.token == token }

    /** Presses the screen's code button and returns the code the phone received. */
    fun Activity.requestCode(phone: String): String {
        tap(R.id.request_code_bt)
        waitUntil("sms code") { server.smsCode(phone) != null }
        return server.smsCode(phone)
    }
}
