package com.dorromex.qiyeforandroid.circle

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.BackendServer
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the circle screens' tests (J13-J22). */
abstract class CircleTest : AppTest() {

    fun tokenOf(phone: String): String = server.userByPhone(phone).token ?: post(
        "/login/userLogin", null, "account" to phone, "password" to PASSWORDS.getValue(phone)
    ).getJSONObject("data").getString("token")

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun AutoRecyclerView.hasNextPage(): Boolean =
        AutoRecyclerView::class.java.getDeclaredField("nextPage").apply { isAccessible = true }.getBoolean(this)

    /** Runs [block] while the server holds back its answers, as a slow network does. */
    fun slowServer(block: () -> Unit) =
        synchronized(BackendServer::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(server)) { block() }

    /** Taps the link (a ClickableSpan) at character [at] of the text. */
    fun TextView.tapSpan(at: Int) = (text as Spanned).getSpans(at, at, ClickableSpan::class.java).first().onClick(this)

    /** Taps a mail and a phone link in the screen's page on a device with no mail app or dialer. */
    fun Activity.tapMailAndPhoneLinksWithNoApps() {
        val web = view<WebView>(R.id.web_view)
        shadowOf(app).checkActivities(true)
        try {
            for (url in listOf("mailto:info@example.com", "tel:4000000000")) {
                shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link(url))
            }
        } finally {
            shadowOf(app).checkActivities(false)
        }
    }

    /** The shown TextViews of a screen (e.g. its TitleBar's, which have no ids). */
    fun texts(root: View): List<TextView> = when (root) {
        is TextView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.clickText(text: String) {
        texts(window.decorView).first { it.text.toString() == text }.performClick()
        idle()
    }

    fun Activity.shows(text: String) = texts(window.decorView).any { it.text.toString() == text && it.isShown }

    /** waitUntil that also tells the last toast shown, which is what a user would read. */
    fun until(what: String, done: () -> Boolean) = try {
        waitUntil(what, 10, done)
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; last toast: ${toast()}")
    }

    fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /** Confirms the latest confirm dialog (DialogUtils.showNativeDialog). */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    companion object {
        const val ZHANG = "13800000001"
        const val LI = "13800000002"
        const val WANG = "13800000003"
        val PASSWORDS = mapOf(ZHANG to "123456", LI to "abc12345", WANG to "qwerty88")
    }
}
