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
import com.dorromex.qiyeforandroid.circle.fragment.RecommendFragment
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.Article
import com.google.gson.JsonParser
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J13 recommend feed, J14 following feed, J15 search. */
class FeedTest : CircleTest() {

    private inline fun <reified T : Fragment> MainActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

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
        val id = post("/article/saveArticleInfo", tokenOf(WANG), "bigTitle" to "新品发布会回顾",
            "content" to """[{"tag":"p","content":"正文"}]""", "templateId" to "tpl1", "coverPic" to "",
            "showBcard" to "0", "articleId" to "").getJSONObject("data").getString("articleId")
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

        // leaving caches the feed with its paging state; the next start shows it at once
        main.pause().stop().destroy()
        val cached = AppDataBase.getInstance(AppDataBase.DEFAUT_DATABASE_NAME).keyValueDao()
            .findByKey("key_last_recommend_model")!!.value
        assertEquals(5, JsonParser().parse(cached).asJsonObject.getAsJsonArray("articles").size())
        val again = launch<MainActivity>().get().fragment<RecommendFragment>()
        assertEquals("新品发布会回顾", again.list().row(0).text(R.id.article_bigTitle_tv))
        until("refresh after cache") { !again.list().hasNextPage() } // nothing new for its paging state
        assertEquals(5, again.list().adapter!!.itemCount)
    }

    @Test
    fun followingFeedShowsFollowedAuthorsAfterLogin() {
        val main = launch<MainActivity>().get()
        main.findViewById<ViewPager>(R.id.circle_article_vp).currentItem = 1
        idle()
        val att = main.fragment<AttentionFragment>()
        loginAs(LI, "abc12345") // 李华 follows 张明; the login broadcast reloads the tab
        until("followed articles") { att.list().adapter?.itemCount == 2 }
        assertEquals(listOf("小团队做内容营销的五个习惯", "企业官网如何提升访客转化率"), titles(att.list()))
        assertEquals("张明", att.list().row(0).text(R.id.writer_name_tv))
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
    }
}
