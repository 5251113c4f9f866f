package com.dorromex.qiyeforandroid.account

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.EditPasswordActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.FindPasswordActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.SetPasswordActivity
import com.dorromex.qiyeforandroid.personal.activity.AccountSecurityActivity
import com.vallero.tiancheng_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J9–J12: find, set and change the password; account security (WeChat binding, logout). */
class PasswordAndSecurityTest : AccountTest() {

    @After
    fun clearWechat() {
        System.clearProperty("wechat.account")
    }

    @Test
    fun findPasswordFromLoginResetsItAndLogsIn() {
        val screen = launch<FindPasswordActivity>(
            Intent(app, FindPasswordActivity::class.java).putExtra("FIND_PWS", "13800000002")).get()
        val code = screen.requestCode("13800000002")
        screen.tap(R.id.confirm_bt)
        assertEquals(app.getString(R.string.code_error), toast())
        screen.type(R.id.code_et, code)
        screen.tap(R.id.confirm_bt)
        assertEquals(app.getString(R.string.input_new_password), toast())
        screen.type(R.id.password_et, "newpass22")
        screen.tap(R.id.confirm_bt)
        waitUntil("reset") { screen.isFinishing }
        val user = server.userByPhone("13800000002")
        assertEquals("newpass22", user.password)
        assertStored(user.token)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun setPasswordFromAccountSecurity() {
        val token = loginAs("13800000003", "qwerty88").also { assertStored(it) }
        val security = launch<AccountSecurityActivity>().get()
        security.tap(R.id.edit_password_tv)
        val intent = shadowOf(security).nextStartedActivity
        assertEquals(SetPasswordActivity::class.java.name, intent.component?.className)

        val screen = launch<SetPasswordActivity>(intent).get()
        assertEquals(app.getString(R.string.set_new_password), screen.view<TextView>(R.id.page_title).text.toString())
        assertEquals("13800000003", screen.view<TextView>(R.id.phone_num_et).text.toString())
        val code = screen.requestCode("13800000003")
        screen.type(R.id.code_et, code)
        screen.type(R.id.password_et, "another77")
        screen.tap(R.id.confirm_bt)
        waitUntil("set") { screen.isFinishing }
        assertEquals("another77", server.userByPhone("13800000003").password)
        assertEquals(app.getString(R.string.reset_password_success), toast())
        // the session goes on: the token the app keeps is still the server's
        assertEquals(token, server.userByPhone("13800000003").token)
    }

    @Test
    fun accountSecurityUnbindsAndBindsWechat() {
        assertStored(loginAs("13800000001", "123456"))
        val screen = launch<AccountSecurityActivity>().get()
        val bindTv = screen.view<TextView>(R.id.bind_tv)
        waitUntil("binding shown") { bindTv.text == app.getString(R.string.remove_bind) }
        assertEquals("wx_oZhangMing01", screen.view<TextView>(R.id.weixin_name_tv).text.toString())

        screen.tap(R.id.bind_tv)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("unbound") { bindTv.text == app.getString(R.string.bind_wechat) }
        assertEquals(null, server.userByPhone("13800000001").openid)

        screen.tap(R.id.bind_tv)  // no WeChat account to sign in with: cancelled
        assertEquals(app.getString(R.string.bind_error), toast())
        System.setProperty("wechat.account", "oZhangMing01")
        screen.tap(R.id.bind_tv)
        waitUntil("bound") { bindTv.text == app.getString(R.string.remove_bind) }
        assertEquals("oZhangMing01", server.userByPhone("13800000001").openid)
    }

    @Test
    fun logoutClearsTheLoginStopsPushAndTellsTheScreens() {
        assertStored(loginAs("13800000001", "123456"))
        val heard = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent.getStringExtra("login")
            }
        }, IntentFilter("login"))
        val screen = launch<AccountSecurityActivity>().get()
        screen.tap(R.id.login_out_bt)
        assertTrue(screen.isFinishing)
        assertEquals(listOf("isLoginOut"), heard)
        assertFalse(isLogin())
        assertEquals("", SPUtil["current_user", ""])
        assertEquals("", SPUtil["password", ""])
        assertTrue(JPushInterface.isPushStopped(app))
        // the login lives on in the user's own database, its token cleared
        assertEquals("", AppDataBase.getInstance("13800000001").userDao().queryAll().token)
    }

    @Test
    fun changePasswordStoresTheNewToken() {
        val oldToken = loginAs("13800000002", "abc12345").also { assertStored(it) }
        val screen = launch<EditPasswordActivity>().get()
        screen.type(R.id.new_password_et, "changed55")
        screen.tap(R.id.confirm_bt)
        assertEquals(app.getString(R.string.input_password_again), toast())
        screen.type(R.id.confirm_password_et, "changed56")
        screen.tap(R.id.confirm_bt)
        assertEquals(app.getString(R.string.error_password), toast())
        screen.type(R.id.confirm_password_et, "changed55")
        screen.tap(R.id.confirm_bt)
        waitUntil("changed") { screen.isFinishing }
        val user = server.userByPhone("13800000002")
        assertEquals("changed55", user.password)
        assertTrue(user.token != oldToken)
        assertStored(user.token)
        // the new password is not kept on the device
        assertEquals("", SPUtil["password", ""])
    }
}
