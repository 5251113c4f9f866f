/*
 * These tests drive the circle article screens (details, comment list, replies and praise list)
 * against the test server that CircleTest and AppTest provide. Each test logs in a seeded user,
 * launches a screen with the intent extras it reads, and waits with until for the server's answers
 * to reach the views. It then checks both the views and the server's stored articles, comments,
 * follows and messages. Calls between the app and its web page go through the DWebView:
 * registerPageHandler keeps what the app sends to the page, and callJavaMethod plays a call from
 * the page into the app. started pops the next started intent, so each check reads the screen
 * opened by the step just before it.
 */
package com.dorromex.qiyeforandroid.circle

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.activity.ArticlePraiseActivity
import com.dorromex.qiyeforandroid.circle.activity.CommentListActivity
import com.dorromex.qiyeforandroid.circle.activity.OtherArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.activity.SecondCommentActivity
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.google.gson.Gson
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wendu.dsbridge.DWebView

/** J16 article details, J17 comments, J18 replies, J19 praise list. */
class ArticleTest : CircleTest() {

    /**
     * Fetches the article from findArticleById without a token and turns the data object into an
     * Article with Gson. The details screens then get the same parcelable entity the feed rows
     * pass under article_entity.
     */
    private fun article(id: String): Article = Gson().fromJson(
        post("/article/findArticleById", null, "articleId" to id).getJSONObject("data").toString(), Article::class.java)

    /**
     * The extra name article_entity is the one the details screens read when they are opened from
     * a list rather than by id.
     */
    private fun open(cls: Class<*>, id: String) = Intent(app, cls).putExtra("article_entity", article(id))

    /**
     * first throws when no stored comment has this discussId, so a comment that was never saved
     * fails the test at this point.
     */
    private fun comment(id: String) = server.comments().first { it.discussId == id }

    /**
     * LI reads a4, whose author is u3. LI starts with no praise and no follow on it, so each tap
     * below must change both the screen and the server's records.
     */
    @Test
    fun readerPraisesFollowsCommentsAndSharesAnArticle() {
        loginAs(LI, "abc12345")
        val details = launch<ArticleDetailsActivity>(open(ArticleDetailsActivity::class.java, "a4")).get()
        // The follow button showing is the sign that the counts and follow state have loaded;
        // reading the praise count before then would race the request.
        until("counts") { details.view<View>(R.id.follow_bt).visibility == View.VISIBLE }
        assertEquals("0", details.view<TextView>(R.id.bottom_zan_tv).text.toString())

        details.tap(R.id.bottom_zan_tv)
        until("praise") { details.view<TextView>(R.id.bottom_zan_tv).text.toString() == "1" }
        assertTrue(details.view<View>(R.id.bottom_zan_tv).isSelected)
        val li = server.userByPhone(LI).userId
        // The article's praises map is keyed by user id, so the check uses LI's server id rather
        // than the phone number.
        assertTrue(server.articles().first { it.articleId == "a4" }.praises.containsKey(li))

        details.tap(R.id.follow_bt)
        until("follow") { details.view<View>(R.id.follow_bt).visibility == View.GONE }
        assertTrue(server.follows().any { it.fromId == li && it.toId == "u3" })

        val web = details.view<DWebView>(R.id.web_view)
        var appended: String? = null
        // Returning null answers the page call with no value. The JSON the app pushes into the
        // page after a sent comment is kept in appended.
        web.registerPageHandler("appendComment") { appended = it[0] as String; null }
        details.type(R.id.comment_content_et, "名片设计讲得很实用")
        details.tap(R.id.send_comment_tv)
        // This waits on appended rather than on the list, because the new comment reaches the page
        // only through the bridge.
        until("comment") { appended != null }
        assertEquals("名片设计讲得很实用", JSONObject(appended!!).getString("content"))
        assertEquals("1", details.view<TextView>(R.id.bottom_comment_tv).text.toString())
        assertTrue(server.comments().any { it.articleId == "a4" && it.fromUserId == li })
        // One praise, one follow and one comment must each leave u3 a message from LI. toSet makes
        // the check ignore a repeated message of the same type.
        assertEquals(setOf("PRAISE", "FOLLOW", "DISCUSS"), server.messages().filter { it.userId == "u3" && it.fromUserId == li }.map { it.msgType }.toSet())

        // The page supplies the share data: a title and a URL built on the test server's base URL,
        // which the copy-link row then puts on the clipboard.
        web.registerPageHandler("sharePage") { """{"title":"品牌设计","webUrl":"${server.url()}/article/share/a4"}""" }
        details.tap(R.id.share_iv)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.copy_url_ll).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("${server.url()}/article/share/a4", clip.getItemAt(0).text.toString())

        // the page asks for the author's page and for a comment's replies
        web.callJavaMethod("showUserInfo", """{"userId":"u3"}""", null)
        // Each bridge call is read back at once with started. showUserInfo passes the id as
        // user_id, contactMeBack as userId, and getMoreInfo passes the discussId on as sourceId.
        assertEquals("u3", started(details).getStringExtra("user_id"))
        web.callJavaMethod("contactMeBack", """{"userId":"u3"}""", null)
        assertEquals("u3", started(details).getStringExtra("userId"))
        web.callJavaMethod("getMoreInfo", """{"discussId":"d9"}""", null)
        assertEquals("d9", started(details).getStringExtra("sourceId"))
        // The mailto and tel links are played with activity checking on, so the screen must cope
        // when no app can take them.
        details.tapMailAndPhoneLinksWithNoApps()
    }

    /**
     * The screen is opened the way a comment message opens it: only an article id, the origin
     * first_comment and the target comment d9.
     */
    @Test
    fun openedFromACommentMessageItShowsTheCommentsOnceAndFollowsTheAuthor() {
        loginAs(ZHANG, "123456")
        // Inside offline the detail request fails and the test waits for the failure toast. Even
        // so, the origin alone makes the screen start the comment list.
        val screen = offline { // the article's data does not come this time
            launch<ArticleDetailsActivity>(Intent(app, ArticleDetailsActivity::class.java)
                .putExtra("articleId", "a4").putExtra("from", "first_comment").putExtra("targetId", "d9"))
                .also { until("data fails") { toast() == "请求失败" } }
        }
        assertEquals(CommentListActivity::class.java.name, started(screen.get()).component?.className)
        screen.pause().resume() // back from the comments: they are not opened again
        // generateSequence stops at the first null, so this drains every intent still queued and
        // checks that none is a second comment list.
        assertFalse(generateSequence { shadowOf(screen.get()).nextStartedActivity }.any { it.component?.className == CommentListActivity::class.java.name })
        val details = screen.get()
        // Outside offline the screen's requests reach the server again. ZHANG is u1, as the follow
        // record checked below shows.
        until("counts") { details.view<View>(R.id.follow_bt).visibility == View.VISIBLE }
        details.tap(R.id.follow_bt)
        until("follow") { details.view<View>(R.id.follow_bt).visibility == View.GONE }
        assertTrue(server.follows().any { it.fromId == "u1" && it.toId == "u3" })
    }

    /**
     * WANG (u3) has already praised a1, so the count starts at 2 and selected; one tap must take
     * both the count and the server record back.
     */
    @Test
    fun praiseFromTheAuthorsPageTogglesBack() {
        loginAs(WANG, "qwerty88")
        val other = launch<OtherArticleDetailsActivity>(open(OtherArticleDetailsActivity::class.java, "a1")).get()
        until("counts") { other.view<TextView>(R.id.bottom_zan_tv).text.toString() == "2" }
        assertTrue(other.view<View>(R.id.bottom_zan_tv).isSelected) // 王芳 praised a1 in the seed
        other.tap(R.id.bottom_zan_tv)
        until("unpraise") { other.view<TextView>(R.id.bottom_zan_tv).text.toString() == "1" }
        assertFalse(other.view<View>(R.id.bottom_zan_tv).isSelected)
        assertFalse(server.articles().first { it.articleId == "a1" }.praises.containsKey("u3"))
        other.tapMailAndPhoneLinksWithNoApps()

        // opened from a praise message, with the article's id only
        val fromMessage = launch<OtherArticleDetailsActivity>(Intent(app, OtherArticleDetailsActivity::class.java)
            .putExtra("articleId", "a2").putExtra("from", "PraiseMessageListActivity")).get()
        // Opened from a praise message with only an id, the screen loads the author itself.
        // Following records u3 to u2, the author of a2.
        until("follow shown") { fromMessage.view<View>(R.id.follow_bt).visibility == View.VISIBLE }
        fromMessage.tap(R.id.follow_bt)
        until("follow") { fromMessage.view<View>(R.id.follow_bt).visibility == View.GONE }
        assertTrue(server.follows().any { it.fromId == "u3" && it.toId == "u2" })
    }

    @Test
    fun commentListPraisesDeletesOwnCommentAndOpensReplies() {
        loginAs(ZHANG, "123456")
        // ZHANG posts a top-level comment straight through the API before the list opens. The list
        // must then hold 3 heads: the 2 seeded ones plus this one.
        post("/discuss/saveDiscussInfo", tokenOf(ZHANG), "sourceId" to "a1", "content" to "谢谢大家", "toUserId" to "")
        val list = launch<CommentListActivity>(Intent(app, CommentListActivity::class.java)
            .putExtra("articleId", "a1").putExtra("isHigh", "no")).get()
        val rv = list.view<AutoRecyclerView>(R.id.comment_list_arv)
        until("comments") { rv.adapter?.itemCount == 3 }
        assertEquals("谢谢大家", rv.row(0).text(R.id.content_tv))
        // The seeded head is found by its text, since only the just-posted comment has a fixed
        // place (row 0).
        val head = (0 until 3).map { rv.row(it) }.first { it.text(R.id.content_tv).startsWith("首屏") }
        // The reply preview reads name, full-width colon, text; substringAfter keeps only the
        // reply text.
        assertEquals("改完发来看看～", head.text(R.id.second_content_tv).substringAfter("：").trim())
        // d1 was written by u2, so ZHANG gets no delete button on it.
        assertEquals(View.GONE, head.findViewById<View>(R.id.delete_comment_iv).visibility)
        head.findViewById<View>(R.id.user_head_iv).performClick()
        assertEquals("u2", started(list).getStringExtra("user_id"))
        // Character 0 falls inside the replier's name span, which opens that replier's page.
        head.findViewById<TextView>(R.id.second_content_tv).tapSpan(0) // 张明, who wrote the reply
        assertEquals("u1", started(list).getStringExtra("user_id"))

        head.findViewById<View>(R.id.zan_tv).performClick()
        until("praise") { comment("d1").praises.containsKey("u1") }

        // Row 0 is ZHANG's own comment; confirm presses the dialog's positive button.
        rv.row(0).findViewById<View>(R.id.delete_comment_iv).performClick()
        confirm()
        until("delete") { rv.adapter?.itemCount == 2 }
        assertEquals(2, server.comments().count { it.articleId == "a1" && it.headId == null && !it.deleted })
        // discussNum also counts replies: 2 live heads plus d1's single reply give 3.
        assertEquals(3, post("/article/getArticleUserData", null, "articleId" to "a1").getJSONObject("data").getInt("discussNum"))

        (0 until 2).map { rv.row(it) }.first { it.text(R.id.content_tv).startsWith("首屏") }.performClick()
        // Tapping the head row opens the reply screen with the head's id as sourceId.
        val replies = started(list)
        assertEquals(SecondCommentActivity::class.java.name, replies.component?.className)
        assertEquals("d1", replies.getStringExtra("sourceId"))
    }

    @Test
    fun repliesGoToTheHeadOrTheTappedReplyAndOwnOnesDelete() {
        loginAs(WANG, "qwerty88")
        // Head d1 is both sourceId and discussId, so the screen shows d1 followed by its one
        // reply.
        val second = launch<SecondCommentActivity>(Intent(app, SecondCommentActivity::class.java)
            .putExtra("sourceId", "d1").putExtra("isHigh", "no").putExtra("discussId", "d1")).get()
        val rv = second.view<AutoRecyclerView>(R.id.second_comment_arv)
        until("replies") { rv.adapter?.itemCount == 2 }
        assertEquals("李华", rv.row(0).text(R.id.name_tv))
        assertEquals("张明", rv.row(1).text(R.id.user_name_tv))

        second.type(R.id.comment_content_et, "同感")
        second.tap(R.id.send_comment_tv)
        until("reply to head") { rv.adapter?.itemCount == 3 }
        // With no reply tapped, a reply goes to the head's author, u2.
        assertEquals("u2", server.comments().first { it.content == "同感" }.toUserId)
        // The count covers replies only: 1 before, 2 now.
        assertEquals("2条评论", second.view<TextView>(R.id.second_comment_num_tv).text.toString())

        // The new reply took row 1, which pushed ZHANG's reply to row 2. Tapping that row makes it
        // the target and changes the input hint.
        rv.row(2).performClick() // 张明's reply
        assertEquals("回复@张明：", second.view<EditText>(R.id.comment_content_et).hint.toString())
        second.type(R.id.comment_content_et, "请教一下")
        second.tap(R.id.send_comment_tv)
        until("reply to reply") { rv.adapter?.itemCount == 4 }
        val mine = server.comments().first { it.content == "请教一下" }
        // A reply to a reply keeps d1 as its head but goes to u1, the author of the tapped reply.
        assertEquals("d1" to "u1", mine.headId to mine.toUserId)
        assertTrue(server.messages().any { it.userId == "u1" && it.msgType == "DISCUSS" && it.targetId == mine.discussId })
        // The newest reply is row 1 again. In its text, characters 0-1 are the reply word, 2 is a
        // space and 3 starts the name, so tapSpan(3) hits the name.
        rv.row(1).findViewById<TextView>(R.id.content_tv).tapSpan(3) // "回复 张明：请教一下": the one replied to
        assertEquals("u1", started(second).getStringExtra("user_id"))

        // Rows are now: head, this user's two replies, then ZHANG's reply at row 3.
        assertEquals(View.GONE, rv.row(3).findViewById<View>(R.id.delete_iv).visibility) // not mine
        rv.row(1).findViewById<View>(R.id.delete_iv).performClick()
        confirm()
        until("delete reply") { rv.adapter?.itemCount == 3 }
        // Deleting only marks the server record; the record itself stays.
        assertTrue(comment(mine.discussId).deleted)
    }

    /**
     * No login is needed to read who praised a1.
     */
    @Test
    fun praiseListShowsWhoPraised() {
        val praise = launch<ArticlePraiseActivity>(Intent(app, ArticlePraiseActivity::class.java).putExtra("articleId", "a1")).get()
        val rv = praise.view<AutoRecyclerView>(R.id.article_praise_arv)
        until("praises") { rv.adapter?.itemCount == 2 }
        // The two seeded praises: u3's is row 0.
        assertEquals(listOf("王芳", "李华"), (0..1).map { rv.row(it).text(R.id.user_name_tv) })
        assertTrue(praise.shows("2个赞"))
        rv.row(0).findViewById<View>(R.id.user_head_iv).performClick()
        val user = started(praise)
        assertEquals(PersonalInformationActivity::class.java.name, user.component?.className)
        assertEquals("u3", user.getStringExtra("user_id"))

        // twenty more praise it: the second page, after a failed try, is the one asked for again
        for (i in 10..29) {
            // Each of twenty newly registered users praises a1, which brings the total to 22.
            post("/article/praiseArticle", register("139000000$i").getString("token"), "articleId" to "a1")
        }
        praise.view<SwipeRefreshLayout>(R.id.article_praise_srl).pull()
        // The pull reloads from the first page, which holds 20 rows.
        until("first page") { rv.adapter?.itemCount == 20 }
        rv.loadMoreAfterAFailure()
        // After a failed load-more, the retry asks for the same second page, which adds only the 2
        // remaining rows.
        assertEquals(22, rv.adapter?.itemCount)
        // The seeded praises come last, after the twenty newer ones.
        assertEquals(listOf("王芳", "李华"), (20..21).map { rv.row(it).text(R.id.user_name_tv) })
    }
}
