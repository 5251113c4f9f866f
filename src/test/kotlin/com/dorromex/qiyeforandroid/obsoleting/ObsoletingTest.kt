package com.dorromex.qiyeforandroid.obsoleting

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.main.data.DataUtils
import org.robolectric.shadows.ShadowToast

/** The older screens' helpers: taps past BaseActivity's click guard, toasts, a stored login. */
abstract class ObsoletingTest : AppTest() {

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private var lastTap = 0L

    /** A click after BaseActivity's 300 ms click guard (on the wall clock) has passed. */
    fun Activity.tap(id: Int) {
        Thread.sleep(maxOf(0L, lastTap + 350 - System.currentTimeMillis()))
        lastTap = System.currentTimeMillis()
        click(id)
    }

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

    /** The laid-out row [position] of a list. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Logs in (J5) and waits until the user row holding the token is stored. */
    fun login(phone: String = "13800000001", password: String = "123456") {
        val token = loginAs(phone, password)
        waitUntil("user stored") { DataUtils.getUserData()?.token == token }
    }
}
