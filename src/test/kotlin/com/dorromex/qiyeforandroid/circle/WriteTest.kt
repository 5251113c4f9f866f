/*
 * These tests cover writing, publishing and managing an article. CreateArticleActivity builds a
 * content list: a title row, text and subhead items typed in ContentInputActivity, and pictures
 * chosen through the image picker. Robolectric does not carry results between screens, so each
 * step takes the request with nextStartedActivityForResult, launches the target itself and hands
 * its result back with receiveResult. Publishing goes through PublishArticleWebViewActivity's
 * bridge and then opens MyArticleDetailsActivity. Drafts are checked in AppDataBase's articleDao,
 * which holds at most the one draft queryAll returns.
 */
package com.dorromex.qiyeforandroid.circle

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticlePraiseActivity
import com.dorromex.qiyeforandroid.circle.activity.CommentListActivity
import com.dorromex.qiyeforandroid.circle.activity.ContentInputActivity
import com.dorromex.qiyeforandroid.circle.activity.CreateArticleActivity
import com.dorromex.qiyeforandroid.circle.activity.ImageEditActivity
import com.dorromex.qiyeforandroid.circle.activity.PublishArticleActivity
import com.dorromex.qiyeforandroid.circle.activity.MyArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.activity.PublishArticleWebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.Article
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.io.File
import java.time.Duration

/** J20 write an article, J21 publish it, J22 the author's article screen. */
class WriteTest : CircleTest() {

    /**
     * Row 0 is the title row and the last row is the footer with the add buttons, so the rows
     * number the content items plus 2.
     */
    private fun CreateArticleActivity.list() = view<RecyclerView>(R.id.article_content_rv)

    /** Taps the footer's add button [id] and answers the text screen it opens as a user would. */
    private fun CreateArticleActivity.addText(id: Int, text: String) {
        // The footer is always the last row, wherever the content has grown to.
        list().row(list().adapter!!.itemCount - 1).findViewById<View>(id).performClick()
        val ask = shadowOf(this).nextStartedActivityForResult
        val input = launch<ContentInputActivity>(ask.intent).get()
        input.type(R.id.content_et, text)
        input.clickText("完成")
        // The input screen's result is handed back by hand, and idle lets the editor add the new
        // item before the method returns.
        shadowOf(this).receiveResult(ask.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        idle()
    }

    /**
     * Writes a 640x320 blue PNG into the cache directory and returns its path, as the picker hands
     * one back. Each call overwrites the same file.
     */
    private fun picture(): String {
        val file = File(app.cacheDir, "photo.png")
        Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return file.absolutePath
    }

    @Test
    fun writerAddsTextSubheadAndImageThenPublishes() {
        loginAs(ZHANG, "123456")
        val createScreen = launch<CreateArticleActivity>()
        val create = createScreen.get()
        create.list().row(0).findViewById<EditText>(R.id.article_title_et).setText("官网改版的三点体会")
        create.addText(R.id.add_txt_iv, "改版后访客留言多了一倍。")
        create.addText(R.id.add_sub_iv, "一、首屏")

        // After one text item and one subhead, the rows are title, text, subhead and footer, so
        // the footer is row 3.
        create.list().row(3).findViewById<View>(R.id.add_img_iv).performClick()
        val pick = shadowOf(create).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, pick.intent.component?.className)
        val files = server.files().size
        // The picker's answer is given with result code 1004 and the chosen item under
        // extra_result_items, the extra the editor reads.
        shadowOf(create).receiveResult(pick.intent, 1004, Intent().putExtra("extra_result_items",
            arrayListOf(ImageItem().apply { path = picture() })))
        // Five rows (title, p, h4, img, footer) show that the picture was compressed, uploaded and
        // added.
        until("compressed and uploaded") { create.list().adapter!!.itemCount == 5 }
        assertEquals(files + 1, server.files().size)
        assertEquals(listOf("p", "h4", "img"), create.data.contentList.map { it.tag })
        assertTrue(create.data.coverPic.startsWith(server.url() + "/files/")) // the first picture is the cover

        // the cover opens in the picture editor, which swaps it for a newly picked picture
        create.list().row(0).findViewById<View>(R.id.change_bt).performClick()
        val coverAsk = shadowOf(create).nextStartedActivityForResult
        // the user leaves the editor once before its picture has downloaded
        var download: Runnable? = null
        // The AsyncTask's download is caught instead of run, so the editor can be destroyed while
        // it is still pending.
        ShadowPausedAsyncTask.overrideExecutor { download = it }
        launch<ImageEditActivity>(coverAsk.intent).pause().stop().destroy()
        ShadowPausedAsyncTask.reset()
        // The held download then runs on its own thread for up to 20 seconds, and idle hands its
        // result to the destroyed screen.
        Thread(download).apply { start(); join(20000) }
        idle()
        val editor = launch<ImageEditActivity>(coverAsk.intent).get()
        editor.tap(R.id.change_tv)
        val pickCover = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pickCover.intent, 1004, Intent().putExtra("extra_result_items",
            arrayListOf(ImageItem().apply { path = picture() })))
        // the upload's answer reaches the editor after the server has the file: its loading dialog closes then
        until("cover uploaded") { server.files().size == files + 2 && !ShadowDialog.getLatestDialog().isShowing }
        editor.clickText("完成")
        shadowOf(create).receiveResult(coverAsk.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals(server.url() + "/files/" + server.files().last(), create.data.coverPic)

        create.clickText("下一步")
        // peek leaves the request queued for the next line. The publish screen starts only after
        // the editor's asynchronous step ends.
        until("template") { shadowOf(create).peekNextStartedActivityForResult() != null }
        val ask = shadowOf(create).nextStartedActivityForResult
        // The request code is what lets the editor act on the publish screen's result below.
        assertEquals(CreateArticleActivity.CODE, ask.requestCode)
        val publish = launch<PublishArticleWebViewActivity>(ask.intent).get()
        createScreen.pause() // the editor is stopped (and saves its state) only once the next screen shows
        publish.tapMailAndPhoneLinksWithNoApps()
        val web = publish.view<DWebView>(R.id.web_view)
        var page = ""
        // The page's getArticleInfo call is answered through the CompletionHandler with the
        // article as JSON.
        web.callJavaMethod("getArticleInfo", "", CompletionHandler<String> { page = it })
        assertEquals("官网改版的三点体会", JSONObject(page).getString("bigTitle"))
        var cardShown = false
        web.registerPageHandler("showCard") { cardShown = true; null }
        publish.view<CheckBox>(R.id.show_card_cb).performClick()
        assertTrue(cardShown)
        // The URL list passes to the picture viewer as a JSON array string under pictures.
        web.callJavaMethod("startPictureDetail", org.json.JSONArray(listOf("http://x.example/1.png")), null)
        assertEquals("http://x.example/1.png", org.json.JSONArray(started(publish).getStringExtra("pictures")).getString(0))

        publish.clickText("发布")
        // The publish screen finishing is the sign that the server accepted the article.
        until("published") { publish.isFinishing }
        val a = server.articles().first { it.bigTitle == "官网改版的三点体会" }
        assertEquals(listOf("改版后访客留言多了一倍。", "一、首屏"), a.contentList.take(2).map { it["content"] })
        // showBcard is 1 because the card checkbox was ticked above.
        assertEquals(1, a.showBcard)
        val mine = started(publish)
        assertEquals(MyArticleDetailsActivity::class.java.name, mine.component?.className)
        assertEquals(a.articleId, mine.getStringExtra("articleId"))
        // queryAll gives null when no draft is stored, and publishing leaves none.
        assertNull(AppDataBase.getInstance().articleDao().queryAll())
        // The editor saves its state and stops only after publishing, the order a slow stop
        // produces. Even so, no draft may be written.
        createScreen.saveInstanceState(Bundle()).stop() // here only after the publishing: a slow stop
        // The publish result comes back without data, and that alone makes the editor finish.
        shadowOf(create).receiveResult(ask.intent, shadowOf(publish).resultCode, null)
        assertTrue(create.isFinishing)
        assertNull(AppDataBase.getInstance().articleDao().queryAll()) // the published article is no draft

        // the author's page opened after publishing offers sharing by itself, unless the system has
        // destroyed it by then (turned, or reclaimed in the background)
        val details = launch<MyArticleDetailsActivity>(mine)
        val page2 = details.get().view<DWebView>(R.id.web_view)
        until("page") { page2.url != null }
        // onPageFinished is played by hand, because the page does not load under Robolectric.
        shadowOf(page2).webViewClient.onPageFinished(page2, page2.url)
        val dialogs = ShadowDialog.getShownDialogs().size
        details.pause().stop().destroy()
        // Three seconds of main-looper time pass after the destroy, and the dialog count must not
        // grow, so the delayed share offer never shows on a gone screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // Launched with no extras, the screen must still show its title.
        assertTrue(launch<PublishArticleActivity>().get().shows("发布文章")) // the titled screen nothing opens
    }

    @Test
    fun draftIsKeptAndOfferedBackAndIncompleteArticlesAreRefused() {
        loginAs(ZHANG, "123456")
        val create = launch<CreateArticleActivity>()
        create.get().clickText("下一步")
        // An empty title is refused before any content check.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        create.get().list().row(0).findViewById<EditText>(R.id.article_title_et).setText("草稿标题")
        create.get().addText(R.id.add_txt_iv, "会被删掉的一段")
        create.get().list().row(1).findViewById<View>(R.id.txt_delete_iv).performClick()
        // Deleting the only item leaves 2 rows, the title and the footer, so the content is empty
        // again.
        confirm() // the only item is deleted, so there is no content again
        assertEquals(2, create.get().list().adapter!!.itemCount)
        create.get().clickText("下一步")
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(create.get()).peekNextStartedActivityForResult()) // no publish screen

        // Going back stores the draft, whose saved content includes the title.
        create.get().onBackPressed()
        assertTrue(AppDataBase.getInstance().articleDao().queryAll()!!.articleContent.contains("草稿标题"))
        val again = launch<CreateArticleActivity>().get()
        // A new editor offers the draft in a dialog, and confirm_tv restores it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        idle()
        assertEquals("草稿标题", again.list().row(0).findViewById<EditText>(R.id.article_title_et).text.toString())
    }

    @Test
    fun authorSeesCountsOpensCommentsPraisesEditsAndDeletes() {
        loginAs(ZHANG, "123456")
        val my = launch<MyArticleDetailsActivity>(Intent(app, MyArticleDetailsActivity::class.java)
            .putExtra("articleId", "a1").putExtra("from", "owner")).get()
        // a1 is seeded with 2 praises and 3 comments.
        until("counts") { my.view<TextView>(R.id.owner_bottom_zan_tv).text.toString() == "2" }
        assertEquals("3", my.view<TextView>(R.id.owner_bottom_comment_tv).text.toString())
        my.tap(R.id.owner_bottom_comment_tv)
        assertEquals(CommentListActivity::class.java.name, started(my).component?.className)
        my.tap(R.id.owner_bottom_zan_tv)
        assertEquals("a1", started(my).also {
            assertEquals(ArticlePraiseActivity::class.java.name, it.component?.className) }.getStringExtra("articleId"))
        my.tap(R.id.owner_bottom_share_tv)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.copy_url_ll).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("${server.url()}/article/share/a1", clip.getItemAt(0).text.toString())
        my.tapMailAndPhoneLinksWithNoApps()

        my.clickText("操作")
        val pop = shadowOf(app).latestPopupWindow.contentView
        pop.findViewById<View>(R.id.edit_article_tv).performClick()
        val edit = started(my)
        // The edit intent carries the whole Article under edit_article.
        assertEquals("a1", edit.getParcelableExtra<Article>("edit_article")!!.articleId)
        val editor = launch<CreateArticleActivity>(edit).get()
        assertEquals("企业官网如何提升访客转化率",
            editor.list().row(0).findViewById<EditText>(R.id.article_title_et).text.toString())
        // The editor shows every stored content item, plus the title and footer rows.
        assertEquals(server.articles().first { it.articleId == "a1" }.contentList.size + 2, editor.list().adapter!!.itemCount)
        // publishing the edit updates the same article
        val count = server.articles().size
        editor.list().row(0).findViewById<EditText>(R.id.article_title_et).setText("官网如何提升访客转化率（修订）")
        editor.clickText("下一步")
        var next: Intent? = null // Robolectric keeps one list of started screens for all activities
        // The started-intent queue is shared by every activity, so earlier intents are skipped
        // until the publish screen's intent comes up.
        until("template") { next = generateSequence { shadowOf(editor).nextStartedActivity }
            .firstOrNull { it.component?.className == PublishArticleWebViewActivity::class.java.name }; next != null }
        val publish = launch<PublishArticleWebViewActivity>(next).get()
        publish.clickText("发布")
        until("republished") { publish.isFinishing }
        // The article count stays the same: the edit updates a1 in place.
        assertEquals(count, server.articles().size)
        assertEquals("官网如何提升访客转化率（修订）", server.articles().first { it.articleId == "a1" }.bigTitle)

        my.clickText("操作")
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.delete_article_tv).performClick()
        confirm()
        until("deleted") { my.isFinishing }
        // Deleting marks a1 as deleted, and the screen finishes once the server has answered.
        assertTrue(server.articles().first { it.articleId == "a1" }.deleted)
    }
}
