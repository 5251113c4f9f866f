package com.dorromex.qiyeforandroid.personal

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.vallero.tiancheng_utils.view.BaseFragment
import com.vallero.tiancheng_utils.view.TitleBar
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.personal.activity.MyArticleActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.fragment.PersonalCenterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Texts of the visible TextViews under [v]. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = texts(window.decorView)

/** Clicks within 300 ms of the last are dropped by the base classes: wait that out first. */
fun AppTest.tap(v: View) {
    Thread.sleep(320)
    v.performClick()
    idle()
}

/** A picture file, as the picker hands it over. */
fun AppTest.photo(): com.lzy.imagepicker.bean.ImageItem {
    val file = java.io.File(app.cacheDir, "photo.png")
    android.graphics.Bitmap.createBitmap(320, 320, android.graphics.Bitmap.Config.ARGB_8888)
        .apply { eraseColor(android.graphics.Color.BLUE) }
        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, file.outputStream())
    return com.lzy.imagepicker.bean.ImageItem().apply { path = file.absolutePath }
}

/** The picker's answer (result code 1004) to the screen that asked with [requestCode]. */
fun AppTest.pickPhoto(screen: Activity, requestCode: Int) {
    shadowOf(screen).callOnActivityResult(requestCode, 1004, Intent().putExtra("extra_result_items", arrayListOf(photo())))
    idle()
}

fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** The right-hand action of the screen's TitleBar (it has no id). */
fun titleRight(root: View): TextView {
    fun find(v: View): TitleBar? = v as? TitleBar
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    val bar = find(root)!!
    return TitleBar::class.java.getDeclaredField("rightTv").apply { isAccessible = true }.get(bar) as TextView
}

fun Activity.titleRight() = titleRight(window.decorView)

/** Clicks the row of [list] that shows [text]. */
fun AppTest.clickRow(list: RecyclerView, text: String) {
    list.layOut()
    val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    tap(row)
}

fun RecyclerView.layOut() {
    itemAnimator = null // ends the item animations, which never run on here, so removed rows go
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
}

fun RecyclerView.rowTexts(): List<String> {
    layOut()
    return (0 until childCount).flatMap { texts(getChildAt(it)) }
}

/** J30, J31: the personal centre and the personal pages. */
class PersonalPageTest : AppTest() {

    private fun hostCentre(): Pair<FragmentActivity, Fragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = PersonalCenterFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle()
        return host to f
    }

    @Test
    fun centreAsksLoginFirstThenShowsCardAndOpensTiles() {
        val (host, f) = hostCentre()
        assertTrue(host.texts().contains(app.getString(R.string.personal_click_login)))
        tap(f.view!!.findViewById(R.id.my_article_cv))
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, host.started()?.component?.className)

        loginAs("13800000003", "qwerty88")
        val (host2, f2) = hostCentre()
        val shown = host2.texts()
        assertTrue(shown.toString(), shown.contains("王芳") && shown.contains("13800000003"))
        assertTrue(shown.toString(), shown.any { it.endsWith("%") })
        tap(f2.view!!.findViewById(R.id.my_article_cv))
        assertEquals(MyArticleActivity::class.java.name, host2.started()?.component?.className)
        tap(f2.view!!.findViewById(R.id.personal_data_cl))
        assertEquals(PersonalInformationActivity::class.java.name, host2.started()?.component?.className)
    }

    @Test
    fun answersComingAfterAPageIsLeftAreDropped() {
        loginAs("13800000001", "123456")
        for ((intent, name) in listOf(Intent().putExtra("user_id", "u3") to "王芳", Intent() to "张明")) {
            val ctl = Robolectric.buildActivity(PersonalInformationActivity::class.java, intent).setup()
            val list = ctl.get().view<RecyclerView>(R.id.per_info_rv)
            waitUntil("page") { list.rowTexts().contains(name) }
            // as the user leaves, another's page has a follow (its loading dialog closed with back)
            // and a refresh under way; one's own a refresh that fails, the server being out of reach
            list.row(0).findViewById<View>(R.id.follow_btn)?.takeIf { it.visibility == View.VISIBLE }?.performClick()
            ShadowDialog.getLatestDialog()?.cancel()
            if (name == "张明") System.setProperty("backend.url", "http://127.0.0.1:1")
            ctl.get().supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single().loadData()
            ctl.pause().stop().destroy()
            Thread.sleep(500)
            idle()
        }
        assertFalse(ShadowToast.showedToast("数据异常"))
    }
}
