/*
 * Orders a service plan twice, first with the Alipay choice left as it is and then with WeChat
 * checked. Both orders must stay UNPAID on the server, and no success toast may appear. The top-up
 * history then lists both orders. Nine more orders, posted directly, push it past a page to test a
 * retried load-more.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.obsoleting.console.activity.ServiceManagementActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.TopUpHistoryActivity
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J47: services listed, an order paid through the stand-ins stays unpaid, the orders listed. */
class ServiceManagementTest : ObsoletingTest() {

    @Test
    fun anUnpaidOrderStaysUnpaidAndIsListed() {
        val token = login()
        val screen = launch<ServiceManagementActivity>().get()
        val list = screen.view<RecyclerView>(R.id.service_rv)
        waitUntil("plans") { list.adapter!!.itemCount == 2 }
        assertEquals("官网体验版", list.row(0).findViewById<TextView>(R.id.service_name_tv).text.toString())

        list.row(0).findViewById<TextView>(R.id.update_bt).performClick()
        // The order dialog is the latest dialog shown, and its commit button sends the order.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.commit_order_bt).performClick()
        waitUntil("alipay answered") { toast() == "已经取消支付" }
        assertEquals("UNPAID", server.orders().single().orderStatus)

        list.row(0).findViewById<TextView>(R.id.update_bt).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.wechat_pay_rb).isChecked = true
        dialog.findViewById<Button>(R.id.commit_order_bt).performClick()
        waitUntil("wechat order") { server.orders().size == 2 }
        // idle lets any late payment callback run before the statuses and the toast are read.
        idle()
        assertEquals(listOf("UNPAID", "UNPAID"), server.orders().map { it.orderStatus })
        assertNotEquals("支付成功", toast())

        screen.tapText(app.getString(R.string.top_up_history))
        val history = launch<TopUpHistoryActivity>(shadowOf(screen).nextStartedActivity).get()
        val orders = history.view<AutoRecyclerView>(R.id.top_up_arv)
        waitUntil("orders") { orders.adapter!!.itemCount == 2 }
        // With two orders, row 1 holds the first one created, so the history lists newer orders
        // first.
        assertEquals(server.orders()[0].businessOrderNo,
            orders.row(1).findViewById<TextView>(R.id.order_num).text.toString())

        // nine more: a load-more that failed brings the second page when tried again
        repeat(9) { post("/order/createOrderAndPay", token, "payType" to "ALIPAY", "goodsListStr" to """[{"goodsId":"pro1","num":1}]""") }
        val rows = launch<TopUpHistoryActivity>().get().view<AutoRecyclerView>(R.id.top_up_arv)
        waitUntil("first page") { rows.adapter!!.itemCount == 10 }
        rows.loadMoreAfterAFailure()
        // Two orders plus nine makes eleven. At ten per page, the retry adds only the eleventh
        // row.
        assertEquals(11, rows.adapter!!.itemCount)
    }
}
