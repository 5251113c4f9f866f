/*
 * Tests the customer-message list for the CUS_COMPLAIN type, whose fragment is found by its
 * MESSAGE_TYPE argument. A complaint is opened for result and answered in the details screen, and
 * the list refreshes to processed once RESULT_OK is fed back to it. The second test seeds ten more
 * complaints through the leave-message endpoint and checks a retried load-more. It then destroys
 * the screen during a refresh and expects no error toast.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.MESSAGE_TYPE
import com.dorromex.qiyeforandroid.obsoleting.console.activity.ComplaintDetailsActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.CustomerMessageActivity
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J45: customer messages by type; a complaint dealt with (msg/deal) shows as processed. */
class CustomerMessageTest : ObsoletingTest() {

    @Test
    fun aComplaintOnceDealtWithShowsAsProcessed() {
        login()
        val screen = launch<CustomerMessageActivity>(
            Intent(app, CustomerMessageActivity::class.java).putExtra(MESSAGE_TYPE, "CUS_COMPLAIN")).get()
        val complaints = screen.supportFragmentManager.fragments
            .single { it.arguments?.getString(MESSAGE_TYPE) == "CUS_COMPLAIN" }
        val list = complaints.view!!.findViewById<AutoRecyclerView>(R.id.customer_message_rv)
        waitUntil("complaints") { list.adapter!!.itemCount == 1 }
        // Kept as a lambda so that each call reads row 0 afresh, since the row is rebound when the
        // list refreshes.
        val state = { list.row(0).findViewById<TextView>(R.id.state_tv).text.toString() }
        assertEquals(app.getString(R.string.unprocessed), state())

        list.row(0).performClick()
        val open = shadowOf(screen).nextStartedActivityForResult
        val details = launch<ComplaintDetailsActivity>(open.intent).get()
        assertEquals("客服电话一直没人接。", details.view<TextView>(R.id.detail_content_tv).text.toString())
        assertEquals(app.getString(R.string.unprocessed), details.view<TextView>(R.id.status_tv).text.toString())
        // The confirm action has no id, so it is found by its text. With the opinion empty, it
        // only toasts and keeps the screen open.
        details.tapText(app.getString(R.string.confirm))
        assertEquals(app.getString(R.string.content_must_not_null), toast())
        assertFalse(details.isFinishing)
        details.type(R.id.opinion_content_et, "已安排专人回电。")
        details.tapText(app.getString(R.string.confirm))
        waitUntil("dealt") { details.isFinishing }
        val msg = server.customerMessages().single { it.msgType == "CUS_COMPLAIN" }
        assertEquals(1, msg.dealFlag)
        assertEquals("已安排专人回电。", msg.dealResult)

        // The details screen was launched on its own, so its result is handed to the list screen
        // by hand, and the list then refreshes.
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, null)
        waitUntil("processed in the list") { state() == app.getString(R.string.processed) }
        list.row(0).performClick()
        val again = launch<ComplaintDetailsActivity>(shadowOf(screen).nextStartedActivityForResult.intent).get()
        assertEquals(app.getString(R.string.processed), again.view<TextView>(R.id.status_tv).text.toString())
        assertEquals("已安排专人回电。", again.view<TextView>(R.id.opinion_content_tv).text.toString())
        // For a processed complaint, the stored answer shows in a text view and the input field is
        // hidden.
        assertEquals(View.GONE, again.view<View>(R.id.opinion_content_et).visibility)
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgainAndALeftScreenIgnoresItsAnswer() {
        login()
        repeat(10) {
            post("/website/leaveMessage", "", "companyId" to "co1", "msgType" to "CUS_COMPLAIN",
                "leaveName" to "访客$it", "contact" to "1370000000$it", "issue" to "第${it + 1}次来电无人接听")
        }
        val controller = launch<CustomerMessageActivity>(
            Intent(app, CustomerMessageActivity::class.java).putExtra(MESSAGE_TYPE, "CUS_COMPLAIN"))
        val complaints = controller.get().supportFragmentManager.fragments
            .single { it.arguments?.getString(MESSAGE_TYPE) == "CUS_COMPLAIN" }
        val list = complaints.view!!.findViewById<AutoRecyclerView>(R.id.customer_message_rv)
        waitUntil("first page") { list.adapter!!.itemCount == 10 }
        list.loadMoreAfterAFailure()
        // One seeded complaint plus the ten posted makes eleven, at ten per page. The retried
        // load-more must ask for page two again and add exactly one row.
        assertEquals(11, list.adapter!!.itemCount)

        // the screen is left before a refresh answers
        complaints.view!!.findViewById<View>(R.id.all_iv).performClick()
        controller.pause().stop().destroy()
        // The refresh still lands in the list and brings it back to the first ten rows. With the
        // screen destroyed, no error toast may follow.
        waitUntil("answered") { list.adapter!!.itemCount == 10 }
        assertNotEquals("数据异常", toast())
    }
}
