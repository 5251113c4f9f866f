package com.dorromex.qiyeforandroid.obsoleting

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorromex.qiyeforandroid.AppTest
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertTrue

/**
 * The older screens' helpers: taps past BaseActivity's click guard, toasts, a stored login and a
 * load-more that fails once.
 */
abstract class ObsoletingTest : AppTest() {

    /** The texts the screen shows. */
    fun Activity.texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return out
    }

    /** Taps the shown view whose text is [text] (title-bar actions have no id). */
    fun Activity.tapText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(window.decorView)!!.performClick()
        idle()
    }

    /** Logs in (J5) as the first seed user unless told otherwise. */
    fun login(phone: String = "13800000001", password: String = "123456") = loginAs(phone, password)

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
}
