package com.dorromex.qiyeforandroid.circle

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.activity.SearchActivity
import com.dorromex.qiyeforandroid.circle.fragment.AttentionFragment
import com.dorromex.qiyeforandroid.circle.fragment.CircleMainFragment
import com.dorromex.qiyeforandroid.circle.fragment.RecommendFragment
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.Article
import com.google.gson.JsonParser
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** J13 recommend feed, J14 following feed, J15 search. */
class FeedTest : CircleTest() {

    private val MainActivity.circle get() = supportFragmentManager.fragments.filterIsInstance<CircleMainFragment>().first()

    /** A tab of the circle page (its child fragments). */
    private inline fun <reified T : Fragment> MainActivity.fragment(): T =
        circle.childFragmentManager.fragments.filterIsInstance<T>().first()

    private fun publish(phone: String, title: String): String = post("/article/saveArticleInfo", tokenOf(phone),
        "bigTitle" to title, "content" to """[{"tag":"p","content":"正文"}]""", "templateId" to "tpl1", "coverPic" to "",
        "showBcard" to "0", "articleId" to "").getJSONObject("data").getString("articleId")

    private fun Fragment.list() = view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)

    private fun titles(list: AutoRecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.article_bigTitle_tv) }

    @Test
    fun recommendFeedPagesPrependsNewArticlesAndCachesThem() {
        val main = launch<MainActivity>()
        val rec = main.get().fragment<RecommendFragment>()
        val list = rec.list()
        until("first page") { list.adapter?.itemCount == 4 }
        assertEquals("为你推荐了4篇文章", rec.view!!.text(R.id.recommend_info))
        assertEquals("品牌设计：从一张名片开始", list.row(0).text(R.id.article_bigTitle_tv))
        // the end of the list asks for the next page; the server has no more, so paging stops
        until("paging stops") { !list.hasNextPage() }
        assertEquals(4, list.adapter!!.itemCount)

        // another user publishes: a pull prepends it and marks where the reader stopped
        val id = publish(WANG, "新品发布会回顾")
        rec.view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).pull()
        until("new article") { list.adapter?.itemCount == 5 }
        assertEquals("为你推荐了1篇文章", rec.view!!.text(R.id.recommend_info))
        assertEquals("新品发布会回顾", list.row(0).text(R.id.article_bigTitle_tv))
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.last_position_ll).visibility)
        rec.view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).pull()
        until("nothing new") { rec.view!!.text(R.id.recommend_info) == "暂无更多推荐" }

        list.row(0).performClick()
        val opened = started(main.get())
        assertEquals(ArticleDetailsActivity::class.java.name, opened.component?.className)
        assertEquals(id, opened.getParcelableExtra<Article>("article_entity")!!.articleId)

        // leaving caches the feed with its paging state; the next start shows it at once. The user
        // leaves while a refresh is out, whose answer comes after the page is gone
        slowServer {
            rec.view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).pull()
            main.pause().stop().destroy()
        }
        val cached = AppDataBase.getInstance(AppDataBase.DEFAULT_DATABASE_NAME).keyValueDao()
            .findByKey("key_last_recommend_model")!!.value
        assertEquals(5, JsonParser().parse(cached).asJsonObject.getAsJsonArray("articles").size())
        val again = launch<MainActivity>().get().fragment<RecommendFragment>()
        assertEquals("新品发布会回顾", again.list().row(0).text(R.id.article_bigTitle_tv))
        until("refresh after cache") { !again.list().hasNextPage() } // nothing new for its paging state
        assertEquals(5, again.list().adapter!!.itemCount)
        assertFalse(ShadowToast.showedToast("数据异常")) // the answer that came after leaving showed no error
    }

    @Test
    fun followingFeedShowsFollowedAuthorsAfterLogin() {
        val controller = launch<MainActivity>()
        val main = controller.get()
        main.findViewById<ViewPager>(R.id.circle_article_vp).currentItem = 1
        idle()
        val att = main.fragment<AttentionFragment>()
        // the circle page's view is made anew (its tabs' views with it); the login comes while it is away
        val circle = main.circle
        main.supportFragmentManager.beginTransaction().detach(circle).commitNow()
        loginAs(LI, "abc12345") // 李华 follows 张明; the login broadcast reloads the tab
        main.supportFragmentManager.beginTransaction().attach(circle).commitNow()
        idle()
        assertTrue(generateSequence(att.view) { it.parent as? View }.contains(circle.view)) // shown in the new view
        until("followed articles") { att.list().adapter?.itemCount == 2 }
        assertEquals(listOf("小团队做内容营销的五个习惯", "企业官网如何提升访客转化率"), titles(att.list()))
        assertEquals("张明", att.list().row(0).text(R.id.writer_name_tv))

        // 张明 drops the company from his card and publishes: no row keeps a company its article lacks
        post("/card/saveCardInfo", tokenOf(ZHANG), "userName" to "张明")
        publish(ZHANG, "官网访客留言的三种回复")
        att.view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).pull()
        until("new article") { att.list().adapter?.itemCount == 3 }
        assertEquals(listOf("", "", ""), (0..2).map { att.list().row(it).text(R.id.company_name_tv) })

        // the user leaves while a refresh is out; its answer still fills the list, not the gone view
        val list = att.list()
        publish(ZHANG, "客户案例怎么写")
        slowServer {
            att.view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).pull()
            controller.pause().stop().destroy()
        }
        until("answer after leaving") { list.adapter?.itemCount == 4 }
        assertFalse(ShadowToast.showedToast("数据异常"))
    }

    @Test
    fun searchFindsArticlesAndOpensOne() {
        val search = launch<SearchActivity>().get()
        search.view<EditText>(R.id.search_et).setText("名片")
        search.view<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.view<AutoRecyclerView>(R.id.search_list_rv)
        until("results") { list.adapter?.itemCount == 1 }
        assertEquals("品牌设计：从一张名片开始", list.row(0).text(R.id.article_title_tv))
        assertFalse(list.hasNextPage())
        list.row(0).performClick()
        val opened = started(search)
        assertEquals(ArticleDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("a4", opened.getParcelableExtra<Article>("article_entity")!!.articleId)

        // eleven results: a failed load-more is tried again for the same page
        (1..11).forEach { publish(ZHANG, "季度复盘 $it") }
        search.view<EditText>(R.id.search_et).setText("季度复盘")
        search.view<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until("first page") { list.adapter?.itemCount == 10 }
        list.loadMoreAfterAFailure()
        assertEquals(11, list.adapter?.itemCount)
        assertEquals("季度复盘 1", list.row(10).text(R.id.article_title_tv))
        // a new search from the keyboard starts again at the first page
        search.view<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until("new search") { list.adapter?.itemCount == 10 }
        assertEquals("季度复盘 11", list.row(0).text(R.id.article_title_tv))
    }
}
