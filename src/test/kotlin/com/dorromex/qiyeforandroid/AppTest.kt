package com.dorromex.qiyeforandroid

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v4.content.FileProvider
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.EditText
import backend.BackendServer
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Base of the app's screen tests: the real AppContext from the manifest, the backend stand-in on
 * 127.0.0.1 reached through the "backend.url" setting, and helpers that wait for its answers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Bugly's crash handler ends the process on an uncaught exception, which here is the test JVM
        Thread.setDefaultUncaughtExceptionHandler { _, e -> System.err.println(e.stackTraceToString()) }
        server = BackendServer.start(0)
        System.setProperty("backend.url", server.url())
        // a phone has an ANDROID_ID; Robolectric's device has none until one is set
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // the app keeps its preferences and database in statics, which outlive one test's app
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        setStatic(SPUtil::class.java, "sharedPreferences", prefs)
        setStatic(SPUtil::class.java, "editor", prefs.edit())
        setStatic(AppDataBase::class.java, "INSTANCE", null)
        AppDataBase.openedDbName = null
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun setStatic(owner: Class<*>, name: String, value: Any?) =
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    @After
    fun stopBackend() {
        System.clearProperty("backend.url")
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (the server answers on OkHttp's threads). */
    fun waitUntil(what: String, seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent).setup().also { idle() }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private var lastTap = 0L

    /** A click as a user makes it: BaseActivity drops clicks within 300 ms (wall clock) of the last. */
    fun Activity.tap(id: Int) {
        Thread.sleep(maxOf(0L, lastTap + 320 - System.currentTimeMillis()))
        lastTap = System.currentTimeMillis()
        click(id)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private val client = OkHttpClient()

    /** What another user or a website's visitor does through the server directly. */
    fun post(path: String, token: String?, vararg params: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.url() + path).post(body).header("token", token ?: "").build()
        return JSONObject(client.newCall(request).execute().body()!!.string())
    }

    /** Runs [block] with the server out of reach, as when the network drops. */
    fun <T> offline(block: () -> T): T {
        System.setProperty("backend.url", "http://127.0.0.1:1")
        try {
            return block()
        } finally {
            System.setProperty("backend.url", server.url())
        }
    }

    /** A new user, registered with an SMS code as the app does: the server's data (userId, token). */
    fun register(phone: String): JSONObject {
        post("/sms/send", null, "phone" to phone)
        return post("/login/userRegister", null, "phone" to phone, "password" to "abc12345",
            "code" to server.smsCode(phone)).getJSONObject("data")
    }

    private val loading = AutoRecyclerView::class.java.getDeclaredField("loading").apply { isAccessible = true }

    /**
     * Scrolls to the end, which asks for the next page, while the network is down; then again once
     * it is back, and waits for that answer.
     */
    fun AutoRecyclerView.loadMoreAfterAFailure() {
        offline {
            scrollToEnd()
            assertTrue("the end of ${adapter!!.itemCount} rows asked for no next page", loading.getBoolean(this))
            waitUntil("load-more failed") { !loading.getBoolean(this) }
        }
        scrollToEnd()
        waitUntil("load-more answered") { !loading.getBoolean(this) }
    }

    /** Scrolls the list from its top to its end, as a user does to see more. */
    private fun RecyclerView.scrollToEnd() {
        idle()
        scrollBy(0, -1_000_000)
        scrollBy(0, 1_000_000)
    }

    /** Pulls to refresh as a user would. */
    fun SwipeRefreshLayout.pull() {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** A small PNG file, as the gallery hands a picked picture over. */
    fun png(name: String): File = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A tapped link, as a page's WebViewClient is handed it. */
    fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Lays the list out tall enough for every row and returns row [i]. */
    fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Logs in through LoginActivity as a user would (J5); returns the server's token. */
    fun loginAs(phone: String, password: String): String {
        val login = launch<LoginActivity>().get()
        login.type(R.id.login_phone_et, phone)
        login.type(R.id.login_password_et, password)
        login.click(R.id.login_bt)
        waitUntil("login") { login.isFinishing }
        return server.userByPhone(phone).token
    }
}
