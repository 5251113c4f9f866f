package com.dorromex.qiyeforandroid.obsoleting

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorromex.qiyeforandroid.AppTest

/** The older screens' helpers: taps past BaseActivity's click guard, toasts, a stored login. */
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
}
