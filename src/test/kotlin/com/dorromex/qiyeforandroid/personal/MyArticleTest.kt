/*
 * Checks, as a logged-in user, the article list screen and the user's own personal page. Rows are
 * found by their text and tapped, and the server's article records are polled to confirm each
 * delete. Deleting goes through a confirmation dialog that confirm() answers, after which the row
 * must vanish from the list. The own page is opened with no user id, so it shows the user's own
 * header with the follow button hidden.
 */
package com.dorromex.qiyeforandroid.personal

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.MyArticleDetailsActivity
import com.dorromex.qiyeforandroid.personal.activity.BusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.FansActivity
import com.dorromex.qiyeforandroid.personal.activity.MyArticleActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** J34 and the own page of J31: one's articles, opened and deleted. */
class MyArticleTest : AppTest() {

    private fun RecyclerView.row(text: String): View {
        layOut()
        return (0 until childCount).map { getChildAt(it) }.first { texts(it).contains(text) }
    }

    private fun confirm() {
        // The latest dialog may be a framework or a support-library AlertDialog, so both are
        // handled; anything else fails the cast with ClassCastException.
        when (val d = ShadowAlertDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> (d as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // idle runs the queued main-looper work, so the positive button's handler completes before
        // the caller polls.
        idle()
    }

    @Test
    fun myArticlesAreListedOpenedAndDeleted() {
        loginAs("13800000001", "123456")
        val screen = launch<MyArticleActivity>().get()
        val list = screen.view<RecyclerView>(R.id.my_article_arv)
        waitUntil("articles") { list.rowTexts().containsAll(listOf("企业官网如何提升访客转化率", "小团队做内容营销的五个习惯")) }
        // An article by someone else must not appear among one's own.
        assertFalse(list.rowTexts().contains("外贸小企业的第一份出口清单"))

        tap(list.row("企业官网如何提升访客转化率"))
        val open = screen.started()!!
        assertEquals(MyArticleDetailsActivity::class.java.name, open.component?.className)
        assertEquals("a1", open.getStringExtra("articleId"))

        tap(list.row("小团队做内容营销的五个习惯").findViewById(R.id.article_delete_iv))
        confirm()
        // Deletion is a flag on the server's record, not its removal, so first still finds a3.
        waitUntil("deleted") { server.articles().first { it.articleId == "a3" }.deleted }
        waitUntil("row gone") { !list.rowTexts().contains("小团队做内容营销的五个习惯") }
    }

    @Test
    fun ownPageDeletesArticlesAndOpensCardAndFans() {
        loginAs("13800000001", "123456")
        // the personal centre opens the page with no user id
        val page = launch<PersonalInformationActivity>().get()
        val list = page.view<RecyclerView>(R.id.per_info_rv)
        waitUntil("page") { list.rowTexts().containsAll(listOf("张明", "杭州云帆科技有限公司", "企业官网如何提升访客转化率")) }
        assertEquals(3, list.adapter!!.itemCount) // the header and each of the two articles once
        assertEquals(View.GONE, list.row("张明").findViewById<View>(R.id.follow_btn).visibility)

        tap(list.row("张明").findViewById(R.id.business_card))
        assertEquals(BusinessCardActivity::class.java.name, page.started()?.component?.className)
        tap(list.row("张明").findViewById(R.id.fans_ll))
        assertEquals(FansActivity::class.java.name, page.started()?.component?.className)

        tap(list.row("企业官网如何提升访客转化率").findViewById(R.id.article_delete_iv))
        confirm()
        waitUntil("deleted") { server.articles().first { it.articleId == "a1" }.deleted }
        waitUntil("row gone") { !list.rowTexts().contains("企业官网如何提升访客转化率") }
        // Only the tapped article goes; the other stays listed.
        assertTrue(list.rowTexts().contains("小团队做内容营销的五个习惯"))
    }
}
