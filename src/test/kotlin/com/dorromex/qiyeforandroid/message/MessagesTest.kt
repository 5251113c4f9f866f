/*
 * Tests the message centre, each message list screen and the push receiver end to end against the
 * test server. Actions by a second user go through post with that user's token from tokenOf.
 * deliverPushes then pulls what the server queued for this device and hands each entry to the
 * app's JPush receiver through push, which updates the message types in AppDataBase. Screens are
 * launched or built with Robolectric and read through their RecyclerView rows. Tests poll with
 * waitRows or waitUntil while the server's answers arrive.
 */
package com.dorromex.qiyeforandroid.message

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.message.activity.DiscussMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.FollowMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.LeaveMessageDetailActivity
import com.dorromex.qiyeforandroid.message.activity.LeaveMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.PraiseMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.SystemMessageActivity
import com.dorromex.qiyeforandroid.message.activity.SystemMessageDetailActivity
import com.dorromex.qiyeforandroid.message.fragment.MessageFragment
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.TimeZone

/**
 * J23-J29: the message centre, the message lists and the push receiver, against the backend
 * stand-in. Seed: u1 (13800000001) has follows, comments, praises and visitor messages; u3 has
 * no follow message.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class MessagesTest : AppTest() {

    /** Another user's token, as that user's own device would get it. */
    private fun tokenOf(phone: String, password: String) =
        post("/login/userLogin", null, "account" to phone, "password" to password)
            .getJSONObject("data").getString("token")

    /** Sends a JPush custom message to the app's receiver, as the push service does. */
    private fun push(json: String) {
        // setPackage aims the broadcast at this app's receiver; the idle that follows lets the
        // receiver run before the caller checks the database.
        app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_MESSAGE, json))
        idle()
    }

    /** Delivers what the server queued for this device. */
    private fun deliverPushes() {
        // Uses the registration id the app itself reports, so only pushes queued for this device
        // come back.
        val queue = post("/push/pull", null, "registrationId" to JPushInterface.getRegistrationID(app))
        // Each array element is turned back into a JSON string and delivered in order, one
        // broadcast per push.
        queue.getJSONArray("data").let { pushes -> (0 until pushes.length()).forEach { push(pushes.get(it).toString()) } }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.list(): RecyclerView = view(R.id.recycler_view)

    /**
     * Polls until the adapter holds exactly n rows; the adapter must already be set or the !!
     * throws.
     */
    private fun waitRows(a: Activity, n: Int) = waitUntil("$n rows") { a.list().adapter!!.itemCount == n }

    /**
     * Taps item 0 of the latest list dialog, the delete entry of the long-press menu in these
     * screens.
     */
    private fun chooseDelete() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        idle()
    }

    /**
     * Each call pops the next queued intent, so two calls in a row return different intents.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * Builds a SYS push whose body carries the given id and title; both timestamps are the current
     * time.
     */
    private fun systemPush(id: String, title: String) = push("""{"msgType":"SYS","title":"$title",
        "description":"版本说明","targetId":"","msgPushId":"p$id","isAlert":true,"createDate":${System.currentTimeMillis()},
        "body":{"id":"$id","bigTitle":"$title","description":"新版本已上线","createDate":${System.currentTimeMillis()},
        "updateDate":0,"pic":null}}""")

    @Test
    fun centreCountsPushedMessagesAndClearsATypeWhenItsListOpens() {
        loginAs("13800000002", "abc12345")
        val b = tokenOf("13800000003", "qwerty88")
        // Each of these three posts by the second user queues one message for the logged-in user:
        // a comment, a praise and a follow.
        post("/discuss/saveDiscussInfo", b, "sourceId" to "a2", "content" to "很有用")
        post("/article/praiseArticle", b, "articleId" to "a2")
        post("/follow/saveFollowInfo", b, "toId" to "u2")

        // A bare FragmentActivity hosts the fragment, so only the fragment's own behaviour is
        // measured.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val centre = MessageFragment()
        val heard = mutableListOf<Int>()
        // Records every new total in order, so the test can check the sequence of changes.
        centre.setUnReadChangeListner(object : MessageFragment.UnReadChangeListner {
            override fun unReadChange(oldUnread: Int, currentUnread: Int) { heard += currentUnread }
        })
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, centre).commitNow()
        idle()
        deliverPushes()

        val rows = host.view<RecyclerView>(R.id.message_type_rv)
        val names = listOf(R.string.fans_msg, R.string.comment_msg, R.string.like_msg, R.string.leave_word_msg)
        for ((i, name) in names.withIndex()) {
            assertEquals(app.getString(name), rows.row(i).text(R.id.type_name_tv))
            // Only the first three types received a push, each once; the visitor row's count stays
            // hidden.
            if (i < 3) assertEquals("1", rows.row(i).text(R.id.unread_tv))
        }
        assertEquals(View.GONE, rows.row(3).findViewById<View>(R.id.unread_tv).visibility)
        assertEquals(listOf(1, 2, 3, 4), heard) // the help row's welcome message, then the pushes

        // Opening a type's list zeroes that type in the database and in its row, and the listener
        // hears the total fall from 4 to 3.
        rows.row(0).performClick()
        idle()
        assertEquals(FollowMessageListActivity::class.java.name, started(host).component?.className)
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.unread_tv).visibility)
        assertEquals(0, AppDataBase.getInstance().messageTypeDao().queryMessageType("FOLLOW")!!.unRead)
        assertEquals(3, heard.last())

        rows.row(5).performClick() // the welcome row opens the help page
        idle()
        assertEquals(WebViewActivity::class.java.name, started(host).component?.className)
        // The help row held the single welcome unread, so opening it takes the total from 3 to 2.
        assertEquals(2, heard.last())
    }

    @Test
    fun followMessagesOpenThePersonFollowBackAndDelete() {
        loginAs("13800000001", "123456")
        val list = launch<FollowMessageListActivity>().get()
        waitRows(list, 2)
        val first = list.list().row(0)
        assertEquals("王芳", first.text(R.id.user_name_tv))
        assertEquals(app.getString(R.string.attention), first.text(R.id.follow_bt))

        // Follow-back is checked on the server first, then the button label is polled, since the
        // label updates after the answer returns.
        first.findViewById<View>(R.id.follow_bt).performClick()
        waitUntil("follow back") { server.follows().any { it.fromId == "u1" && it.toId == "u3" } }
        waitUntil("button") { list.list().row(0).text(R.id.follow_bt) == app.getString(R.string.focused) }

        list.list().row(0).performClick()
        // A row tap opens the sender's profile, u3.
        assertEquals("u3", started(list).getStringExtra(PersonalInformationActivity.EK_USER_ID))

        list.list().row(0).performLongClick()
        chooseDelete()
        waitRows(list, 1)
        // Deleting must remove the message on the server, not just the row; the other follower's
        // row then moves to the top.
        assertFalse(server.messages().any { it.userId == "u1" && it.msgType == "FOLLOW" && it.fromUserId == "u3" })
        assertEquals("李华", list.list().row(0).text(R.id.user_name_tv))
    }

    @Test
    fun followsFromTheFirstAndLastMinuteOfYesterdayShowAsYesterday() {
        val zone = TimeZone.getDefault()
        // An hour east of UTC, 00:01 local yesterday is 23:01 UTC the day before, so a check using
        // UTC days would show that message as older than yesterday.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00")) // a phone an hour east of UTC
        try {
            // the first and last minute of yesterday: by UTC days one of them is never yesterday
            for ((from, hour, minute) in listOf(Triple("u3", 0, 1), Triple("u2", 23, 59))) {
                // Calendar.getInstance reads the zone just set, so hour and minute are local to
                // GMT+01:00; seconds keep the current value.
                val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
                // The server's record is edited in place, so the list fetches the shifted dates.
                server.messages().first { it.userId == "u1" && it.msgType == "FOLLOW" && it.fromUserId == from }.createDate = yesterday.timeInMillis
            }
            loginAs("13800000001", "123456")
            val list = launch<FollowMessageListActivity>().get()
            waitRows(list, 2)
            assertEquals(listOf("昨天", "昨天"), (0..1).map { list.list().row(it).text(R.id.create_date_tv) })
        } finally {
            // Restoring the zone in finally keeps later tests off GMT+01:00 even when an assertion
            // fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun commentAndPraiseMessagesOpenTheArticle() {
        loginAs("13800000001", "123456")
        val comments = launch<DiscussMessageListActivity>().get()
        waitRows(comments, 2)
        comments.list().row(0).performClick()
        // A comment message opens the article with from set to first_comment and targetId set to
        // the comment's id, d3.
        var open = started(comments)
        assertEquals(ArticleDetailsActivity::class.java.name, open.component?.className)
        assertEquals("a1", open.getParcelableExtra<Article>("article_entity")!!.articleId)
        assertEquals("first_comment", open.getStringExtra("from"))
        assertEquals("d3", open.getStringExtra("targetId"))
        // The avatar opens the commenter's profile instead of the article.
        comments.list().row(0).findViewById<View>(R.id.user_head_iv).performClick()
        assertEquals("u3", started(comments).getStringExtra(PersonalInformationActivity.EK_USER_ID))

        val praises = launch<PraiseMessageListActivity>().get()
        waitRows(praises, 2)
        // Praise rows show the name with a trailing colon.
        assertEquals("王芳:", praises.list().row(0).text(R.id.user_name_tv))
        praises.list().row(0).performClick()
        open = started(praises)
        assertEquals("a1", open.getParcelableExtra<Article>("article_entity")!!.articleId)
        assertEquals(PraiseMessageListActivity.NAME, open.getStringExtra("from"))
    }

    @Test
    fun visitorMessageIsListedOpenedAndMarkedRead() {
        // A visitor leaves a message for co1 without a token, which makes a fourth row beside u1's
        // seeded ones.
        post("/website/leaveMessage", null, "companyId" to "co1", "leaveName" to "孙女士",
            "contact" to "13655556666", "issue" to "请问能做英文站吗？")
        loginAs("13800000001", "123456")
        val list = launch<LeaveMessageListActivity>().get()
        waitRows(list, 4)
        val row = list.list().row(0)
        assertEquals("孙女士", row.text(R.id.user_name_tv))
        // The unread marker shows until the message is opened.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.unread_v).visibility)

        row.performClick()
        val open = started(list)
        // The detail screen is launched from the exact intent the row sent, so it reads the same
        // extras.
        val detail = launch<LeaveMessageDetailActivity>(open).get()
        assertEquals("13655556666", detail.view<TextView>(R.id.phone_num_tv).text.toString())
        assertEquals("请问能做英文站吗？", detail.view<TextView>(R.id.content_tv).text.toString())
        // Opening the detail must mark the message read on the server, with isRead set to 1.
        waitUntil("read on the server") { server.messages().any { it.leaveName == "孙女士" && it.isRead == 1 } }
        // back reports it read once the server's answer has reached the screen
        waitUntil("back with the message read") { detail.onBackPressed(); shadowOf(detail).resultCode == Activity.RESULT_OK }

        // Returning RESULT_OK to the list under the original request makes it hide the marker on
        // row 0.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null)
        idle()
        assertEquals(View.GONE, list.list().row(0).findViewById<View>(R.id.unread_v).visibility)
    }

    @Test
    fun systemMessageIsListedAndReadingItLowersTheCountOnce() {
        loginAs("13800000001", "123456")
        // One SYS push raises that type's unread to 1.
        systemPush("s1", "系统升级通知")
        val dao = AppDataBase.getInstance().messageTypeDao()
        assertEquals(1, dao.queryMessageType("SYS")!!.unRead)

        val screen = launch<SystemMessageActivity>()
        val list = screen.get()
        val rows = list.view<RecyclerView>(R.id.system_message_rv)
        assertEquals("系统升级通知", rows.row(0).text(R.id.title_tv))
        rows.row(0).performClick()
        val open = started(list)
        assertEquals(SystemMessageDetailActivity::class.java.name, open.component?.className)
        val detail = launch<SystemMessageDetailActivity>(open).get()
        assertEquals("新版本已上线", detail.view<TextView>(R.id.content_tv).text.toString())

        // Pausing and resuming the list makes it refresh, so the read state from the detail screen
        // shows.
        screen.pause().resume()
        idle()
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.unread_v).visibility)
        rows.row(0).performClick()
        // Tapping the already read row again leaves the count at 0, so each message lowers it only
        // once.
        assertEquals(0, dao.queryMessageType("SYS")!!.unRead)
    }

    @Test
    fun pushRaisesItsTypeAndANotificationTapOpensTheMessageTab() {
        loginAs("13800000002", "abc12345")
        val b = tokenOf("13800000003", "qwerty88")
        post("/discuss/saveDiscussInfo", b, "sourceId" to "a2", "content" to "第一条")
        post("/discuss/saveDiscussInfo", b, "sourceId" to "a2", "content" to "第二条")
        // Counts local broadcasts on JPUSH_message_filter, one for each push the receiver handles.
        var broadcasts = 0
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(
            object : android.content.BroadcastReceiver() {
                override fun onReceive(c: android.content.Context?, i: Intent?) { broadcasts++ }
            }, android.content.IntentFilter("JPUSH_message_filter"))
        deliverPushes()
        val discuss = AppDataBase.getInstance().messageTypeDao().queryMessageType("DISCUSS")!!
        // Two comments give unRead 2, and the type keeps the latest comment's text as its
        // description.
        assertEquals(2, discuss.unRead)
        assertEquals("第二条", discuss.description)
        assertEquals(2, broadcasts)
        assertEquals(3, AppDataBase.getInstance().messageTypeDao().getTotalUnRead()) // and the welcome row

        // A notification tap with any id must start MainActivity on tab 2, the message tab.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7))
        idle()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals(2, open.getIntExtra(MainActivity.SELECT_TAB, 0))
    }

    @Test
    fun listsPageByTimeStopAtTheEndKeepARowTheServerRefusesToDeleteAndShowEmpty() {
        val b = tokenOf("13800000003", "qwerty88")
        // These 21 comments join the ones u2 already has on the server, 23 in all.
        repeat(21) { post("/discuss/saveDiscussInfo", b, "sourceId" to "a2", "content" to "评论$it") }
        loginAs("13800000002", "abc12345")
        val list = launch<DiscussMessageListActivity>().get()
        waitRows(list, 20)
        // Asking for row 19, the last of the first page of 20, makes the list load the next page
        // of 3.
        list.list().row(19)
        waitRows(list, 23)
        // Reaching the last row again loads nothing, because the next page is empty and paging
        // stops at 23.
        list.list().row(22)
        idle()
        assertEquals(23, list.list().adapter!!.itemCount)

        // The newest comment, in row 0, is deleted straight on the server, so the app's own delete
        // of that row is refused.
        val gone = server.messages().first { it.userId == "u2" && it.msgType == "DISCUSS" && it.content == "评论20" }
        post("/msg/deleteMsg", server.userByPhone("13800000002").token, "msgId" to gone.msgId)
        list.list().row(0).performLongClick()
        chooseDelete()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "消息不存在" }
        // After the refusal the row stays and the count is still 23.
        assertEquals(23, list.list().adapter!!.itemCount)

        loginAs("13800000003", "qwerty88")
        val praises = launch<PraiseMessageListActivity>().get()
        // u3's only message is one praise, so deleting it empties the list.
        waitRows(praises, 1)
        praises.list().row(0).performLongClick()
        chooseDelete()
        waitRows(praises, 0)
        assertFalse(server.messages().any { it.userId == "u3" })
        // The LEGACY graphics mode keeps a shadow canvas that records drawn text, so the
        // empty-state message can be read from the first draw event.
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        praises.list().draw(canvas)
        assertEquals(app.getString(R.string.no_message), shadowOf(canvas).getDrawnTextEvent(0).text.toString())
    }
}
