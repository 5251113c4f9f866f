package com.vallero.tiancheng_utils.http

import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import com.vallero.tiancheng_utils.BaseApp
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

/** http { }'s handling of the server's reply, through the "backend.url" setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpTest {
    private lateinit var server: HttpServer
    /**
     * Paths map to raw reply bodies; an unknown path makes getValue throw inside the handler.
     */
    private val replies = mapOf(
        "/ok" to """{"code":200,"msg":"ok","data":{"name":"a"}}""",
        "/expired" to """{"code":401,"msg":"token expired"}""",
        "/unpaid" to """{"code":402,"msg":"not paid"}""",
        "/refused" to """{"code":500,"msg":"wrong password"}""",
        "/nocode" to """{"msg":"no code"}""",
        "/nomsg" to """{"code":500}""",
        "/html" to "<html>not json</html>"
    )
    private val tokens = mutableListOf<String?>()
    private val types = mutableListOf<String?>()

    @Before
    fun setUp() {
        BaseApp.initContext(RuntimeEnvironment.getApplication())
        // a phone has an ANDROID_ID; Robolectric's device has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Port 0 lets the system pick a free port, read back from server.address below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            tokens += exchange.requestHeaders.getFirst("token")
            types += exchange.requestHeaders.getFirst("Content-Type")
            val body = replies.getValue(exchange.requestURI.path).toByteArray()
            // Every reply is HTTP 200, so success or failure rests on the JSON body alone.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("backend.url", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() {
        System.clearProperty("backend.url")
        server.stop(0)
    }

    /** Posts a form (or what [send] sets) to https://server.example/<path> and returns (success text, fail text). */
    private fun post(path: String, autoLogin: Boolean = false,
                     send: Http.() -> Unit = { parameterBody = FormBody.Builder().add("account", "13800000000").build() }): Pair<String?, String?> {
        var ok: String? = null
        var failed: String? = null
        var done = false
        http {
            url = "https://server.example$path"
            token = "t-1"
            isAutoLogin = autoLogin
            send()
            success = { ok = it; done = true }
            fail = { failed = it; done = true }
        }
        // The loop gives up after 10 s, so a callback that never comes returns (null, null)
        // instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Callbacks reach the main looper, which Robolectric runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ok to failed
    }

    @Test
    fun code200PassesTheWholeReplyToSuccess() {
        // On code 200, success gets the whole reply text, not just its data.
        assertEquals(replies["/ok"] to null, post("/ok"))
        assertEquals("t-1", tokens.single())
    }

    @Test
    fun code401And402FailWithTheirMessageOrOpenLoginWhenAutoLogin() {
        assertEquals(null to "token expired", post("/expired"))
        assertEquals(null to "not paid", post("/unpaid"))
        // Without autoLogin, no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // With autoLogin, a 401 fails with the login prompt text and starts the login action.
        assertEquals(null to "请先登录", post("/expired", autoLogin = true))
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.dorromex.qiyeforandroid.user.activity.LoginActivity", login.action)
    }

    @Test
    fun otherCodesAndBadRepliesFail() {
        assertEquals(null to "wrong password", post("/refused"))
        // A missing code or a missing msg both fall back to the same failure text; a non-JSON body
        // falls back to another.
        assertEquals(null to "请求失败", post("/nocode"))
        assertEquals(null to "请求失败", post("/nomsg"))
        assertEquals(null to "请求错误", post("/html"))
    }

    @Test
    fun filesAreUploadedAsAFormWithTheirParameters() {
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Setting files switches the body to multipart, and the map is sent along with the file.
        assertEquals(replies["/ok"] to null, post("/ok") { files = listOf(picture); paramters = mapOf("kind" to "avatar") })
        assertTrue(types.single(), types.single()!!.startsWith("multipart/form-data; boundary="))
    }
}
