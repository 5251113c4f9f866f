/*
 * Drives the fans screen, the follows screen and another user's page against the test backend. It
 * checks both what the rows show and what the server stores. Each test logs in, launches a screen,
 * waits for its list to fill, and taps buttons inside rows found by their text. It then polls
 * server.follows() and the adapter until the change lands. The row helper lays the list out first,
 * since a RecyclerView that has not been laid out has no children to search.
 */
package com.dorromex.qiyeforandroid.personal

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.personal.activity.FansActivity
import com.dorromex.qiyeforandroid.personal.activity.MyAttentionActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J35, J36 and the follow button of J31: fans, follows, another user's page. */
class FollowTest : AppTest() {

    /**
     * Reads the server's records directly, so checks rest on the stored follows and not on button
     * labels.
     */
    private fun follows(from: String, to: String) = server.follows().any { it.fromId == from && it.toId == to }

    /**
     * Throws NoSuchElementException when no laid-out row shows the text.
     */
    private fun RecyclerView.row(text: String): View {
        layOut()
        return (0 until childCount).map { getChildAt(it) }.first { texts(it).contains(text) }
    }

    @Test
    fun fansAreFollowedBackAndFollowsAreCancelled() {
        loginAs("13800000001", "123456")
        val fans = launch<FansActivity>().get()
        val list = fans.view<RecyclerView>(R.id.follow_rv)
        waitUntil("fans") { list.adapter!!.itemCount == 2 }
        // 李华 is followed back already, 王芳 is not
        assertTrue(texts(list.row("李华")).contains(app.getString(R.string.cancel_follow)))
        assertTrue(texts(list.row("王芳")).contains(app.getString(R.string.attention)))
        // Following back must store a follow from u1 to u3 and relabel that same row.
        tap(list.row("王芳").findViewById(R.id.follow_bt))
        waitUntil("follow back") { follows("u1", "u3") }
        waitUntil("row redrawn") { texts(list.row("王芳")).contains(app.getString(R.string.cancel_follow)) }

        val mine = launch<MyAttentionActivity>().get()
        val follows = mine.view<RecyclerView>(R.id.follow_rv)
        waitUntil("follows") { follows.adapter!!.itemCount == 2 }
        tap(follows.row("李华").findViewById(R.id.follow_bt))
        waitUntil("unfollow") { !follows("u1", "u2") }
        // Cancelling drops the row too, so the count falls from 2 to 1.
        waitUntil("row removed") { follows.adapter!!.itemCount == 1 }
        assertEquals(listOf("王芳"), follows.rowTexts().filter { it == "王芳" || it == "李华" })
        assertTrue(follows("u1", "u3"))
        // the avatar opens that user's page
        tap(follows.row("王芳").findViewById(R.id.picture_iv))
        // started() takes the next started intent from the shadow, so it is read right after the
        // tap that caused it.
        val page = mine.started()!!
        assertEquals(PersonalInformationActivity::class.java.name, page.component?.className)
        assertEquals("u3", page.getStringExtra("user_id"))
    }

    @Test
    fun aFailedLoadMoreIsRetriedWithTheSamePage() {
        val token = loginAs("13800000001", "123456")
        // 21 users follow u1 and are followed by u1. That is one more than the 20 rows of the
        // first page, so each list has a second page.
        repeat(21) { i ->
            val user = register("1360000%04d".format(i))
            post("/follow/saveFollowInfo", user.getString("token"), "toId" to "u1")
            post("/follow/saveFollowInfo", token, "toId" to user.getString("userId"))
        }
        for (screen in listOf(launch<FansActivity>().get(), launch<MyAttentionActivity>().get())) {
            val list = screen.view<AutoRecyclerView>(R.id.follow_rv)
            waitUntil("first page") { list.adapter!!.itemCount == 20 }
            // More than 20 rows shows that the retried load brought the second page.
            list.loadMoreAfterAFailure()
            assertTrue(list.adapter!!.itemCount > 20)
        }
    }

    @Test
    fun followsCancelledOneAfterTheOtherLeaveNoRow() {
        post("/follow/saveFollowInfo", loginAs("13800000001", "123456"), "toId" to "u3")
        val follows = launch<MyAttentionActivity>().get().view<RecyclerView>(R.id.follow_rv)
        waitUntil("follows") { follows.adapter!!.itemCount == 2 }
        // Rows are taken by position and clicked without tap's wait. Both cancels must end with an
        // empty list and no follow from u1 left on the server.
        follows.row(0).findViewById<View>(R.id.follow_bt)!!.performClick()
        Thread.sleep(500) // its answer is in, and the screen has not handled it yet
        follows.row(1).findViewById<View>(R.id.follow_bt)!!.performClick()
        waitUntil("rows removed") { follows.adapter!!.itemCount == 0 }
        assertTrue(server.follows().none { it.fromId == "u1" })
    }

    @Test
    fun anotherUsersPageShowsTheirArticlesAndFollowsThem() {
        loginAs("13800000002", "abc12345")
        val page = launch<PersonalInformationActivity>(
            Intent(app, PersonalInformationActivity::class.java).putExtra("user_id", "u3")).get()
        val list = page.view<RecyclerView>(R.id.per_info_rv)
        // The page counts as ready once both the header name and an article title show.
        waitUntil("page") { list.rowTexts().containsAll(listOf("王芳", "品牌设计：从一张名片开始")) }
        val follow = list.row("王芳").findViewById<View>(R.id.follow_btn)
        assertEquals(View.VISIBLE, follow.visibility)
        // Another user's article offers no delete button.
        assertFalse(list.row("品牌设计：从一张名片开始").findViewById<View>(R.id.article_delete_iv).visibility == View.VISIBLE)
        tap(follow)
        waitUntil("followed") { follows("u2", "u3") }
        waitUntil("button") { texts(follow).contains(app.getString(R.string.focused)) }
        // A second tap on the same button toggles the follow off.
        tap(follow)
        waitUntil("unfollowed") { !follows("u2", "u3") }
    }
}
