package com.dorromex.qiyeforandroid.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.CheckBox
import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.BindPhoneNumberActivity
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.RegisterActivity
import com.dorromex.qiyeforandroid.main.activity.VerificationCodeLoginActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.vallero.tiancheng_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** J5–J8: password, SMS-code and WeChat login, and registering. */
class LoginTest : AccountTest() {

    private val heard = mutableListOf<String?>()
    private val listener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            heard += intent.getStringExtra("login")
        }
    }

    private fun listen() = LocalBroadcastManager.getInstance(app).registerReceiver(listener, IntentFilter("login"))

    @After
    fun clearWechat() {
        System.clearProperty("wechat.account")
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener)
    }

    @Test
    fun passwordLoginStoresTheUserAndTellsTheListeningScreens() {
        JPushInterface.stopPush(app)
        listen()
        val token = loginAs("13800000001", "123456")
        assertEquals(app.getString(R.string.login_success), toast())
        assertEquals("13800000001", SPUtil["current_user", ""])
        // the password is not kept on the device
        assertEquals("", SPUtil["password", ""])
        assertStored(token)
        assertFalse(JPushInterface.isPushStopped(app))
        assertEquals(JPushInterface.getRegistrationID(app), server.userByPhone("13800000001").registrationId)
        idle()
        assertEquals(listOf("isLogin"), heard)
        // the next login screen offers the saved account, not the password
        val again = launch<LoginActivity>().get()
        assertEquals("13800000001", again.view<android.widget.EditText>(R.id.login_phone_et).text.toString())
        assertEquals("", again.view<android.widget.EditText>(R.id.login_password_et).text.toString())
    }

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPassword() {
        val login = launch<LoginActivity>().get()
        login.tap(R.id.login_bt)
        assertEquals(app.getString(R.string.input_phone), toast())
        login.type(R.id.login_phone_et, "13800000002")
        login.tap(R.id.login_bt)
        assertEquals(app.getString(R.string.input_password), toast())
        assertNull(server.userByPhone("13800000002").token)

        login.type(R.id.login_password_et, "wrong-pass")
        login.tap(R.id.login_bt)
        waitUntil("refusal") { toast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        assertNull(DataUtils.getUserData())
        assertNull(server.userByPhone("13800000002").token)
    }

    @Test
    fun registerWithAnSmsCode() {
        val phone = "13900000009"
        val register = launch<RegisterActivity>().get()
        register.type(R.id.phone_num_et, phone)
        val code = register.requestCode(phone)
        register.type(R.id.code_et, code)
        register.type(R.id.password_et, "secret99")
        register.type(R.id.invite_code_et, "QZM2026")
        register.tap(R.id.register_bt)
        assertEquals(app.getString(R.string.please_read_agreed), toast())
        assertNull(server.userByPhone(phone))

        register.view<CheckBox>(R.id.register_acb).isChecked = true
        register.tap(R.id.register_bt)
        waitUntil("registered") { register.isFinishing }
        val user = server.userByPhone(phone)
        assertEquals("secret99", user.password)
        assertEquals("u1", user.invitedBy)
        assertStored(user.token)
        assertEquals("", SPUtil["password", ""])
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(register).resultCode)
    }

    @Test
    fun registerRefusesAWrongCode() {
        val register = launch<RegisterActivity>().get()
        register.type(R.id.phone_num_et, "13900000008")
        val code = register.requestCode("13900000008")
        register.type(R.id.code_et, if (code == "0000") "1111" else "0000")
        register.type(R.id.password_et, "secret99")
        register.view<CheckBox>(R.id.register_acb).isChecked = true
        register.tap(R.id.register_bt)
        waitUntil("refusal") { toast() == "验证码错误" }
        assertFalse(register.isFinishing)
        assertNull(server.userByPhone("13900000008"))
    }

    @Test
    fun smsCodeLogin() {
        val controller = launch<VerificationCodeLoginActivity>()
        val screen = controller.get()
        screen.tap(R.id.login_bt)
        assertEquals(app.getString(R.string.input_phone), toast())
        // a phone field takes "-": the screen's check lets "15-12345678" through, the SMS service refuses it
        val results = LinkedBlockingQueue<Int>()
        val sent = object : EventHandler() {
            override fun afterEvent(event: Int, result: Int, data: Any?) = results.put(result)
        }
        SMSSDK.registerEventHandler(sent)
        screen.type(R.id.phone_num_et, "15-12345678")
        screen.tap(R.id.request_code_bt)
        assertEquals(SMSSDK.RESULT_ERROR, results.poll(10, TimeUnit.SECONDS))
        SMSSDK.unregisterEventHandler(sent)
        idle()
        assertFalse(screen.view<View>(R.id.code_et).hasFocus())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) // the resend countdown
        screen.type(R.id.phone_num_et, "13800000002")
        val code = screen.requestCode("13800000002")
        waitUntil("code field focused once sent") { idle(); screen.view<View>(R.id.code_et).hasFocus() }
        screen.type(R.id.code_et, code)
        screen.tap(R.id.login_bt)
        waitUntil("logged in") { screen.isFinishing }
        val user = server.userByPhone("13800000002")
        assertStored(user.token)
        assertEquals("13800000002", SPUtil["current_user", ""])
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).resultCode)

        // once the screen is gone, a code sent later no longer reaches it
        controller.destroy()
        screen.view<View>(R.id.phone_num_et).requestFocus()
        SMSSDK.registerEventHandler(sent)
        SMSSDK.getVerificationCode("86", "13900000006")
        assertEquals(SMSSDK.RESULT_COMPLETE, results.poll(10, TimeUnit.SECONDS))
        SMSSDK.unregisterEventHandler(sent)
        idle()
        assertFalse(screen.view<View>(R.id.code_et).hasFocus())
    }

    @Test
    fun wechatLoginOfABoundAccount() {
        val login = launch<LoginActivity>().get()
        login.tap(R.id.wechat_login_view)
        assertEquals(app.getString(R.string.login_error), toast())
        assertFalse(login.isFinishing)

        System.setProperty("wechat.account", "oZhangMing01")
        login.tap(R.id.wechat_login_view)
        waitUntil("logged in") { login.isFinishing }
        assertStored(server.userByPhone("13800000001").token)
    }

    @Test
    fun wechatLoginOfANewAccountBindsAPhone() {
        System.setProperty("wechat.account", "oNewcomer7")
        val login = launch<LoginActivity>().get()
        login.tap(R.id.wechat_login_view)
        val intent = waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(BindPhoneNumberActivity::class.java.name, intent.component?.className)

        val bind = launch<BindPhoneNumberActivity>(intent).get()
        assertEquals("wx_oNewcomer7", bind.view<android.widget.TextView>(R.id.wechat_nickname_tv).text.toString())
        bind.type(R.id.phone_num_et, "13800000003")
        val code = bind.requestCode("13800000003")
        bind.type(R.id.code_et, code)
        bind.tap(R.id.bind_bt)
        waitUntil("bound") { bind.isFinishing }
        val user = server.userByPhone("13800000003")
        assertEquals("oNewcomer7", user.openid)
        assertEquals("union-oNewcomer7", user.unionid)
        assertStored(user.token)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bind).resultCode)
    }

    private fun <T> waitFor(get: () -> T?): T {
        var value: T? = null
        waitUntil("result") { get().also { value = it } != null }
        return value!!
    }
}
