/*
 * Walks the account screens for the default login user: the balance of 500, binding an Alipay
 * account, withdrawing within the balance, and the trade history that withdrawal lands in.
 * Refusals are checked before anything reaches the server's trades. The invite, help and
 * trade-detail screens are opened directly. The last test grows the history past one page to check
 * a retried load-more.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.BindAlipayActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.HelpTextActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.MyAccountActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.TradeDetailsActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.TransactionHistoryActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.WithdrawActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.InviteCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J43: my account (balance, Alipay binding, withdrawal, trade history, invite code, help). */
class MyAccountTest : ObsoletingTest() {

    @Test
    fun bindAlipayThenWithdrawWithinTheBalanceAndSeeItInTheHistory() {
        login()
        val account = launch<MyAccountActivity>().get()
        val balance = account.view<TextView>(R.id.balance_tv)
        waitUntil("balance") { balance.text.toString() == "500" }
        // No account is bound yet, so the label shows the unbind string.
        assertEquals(app.getString(R.string.unbind), account.view<TextView>(R.id.alipay_account_tv).text.toString())

        account.tap(R.id.bind_account_cl)
        val bind = launch<BindAlipayActivity>(shadowOf(account).nextStartedActivity).get()
        bind.tap(R.id.save_bt)
        // Saving with both fields empty only toasts. The two type calls below then fill the
        // fields.
        assertEquals(app.getString(R.string.please_input_all_data), toast())
        bind.type(R.id.alipay_account_et, "zm@alipay.example")
        bind.type(R.id.user_name_et, "张明")
        bind.tap(R.id.save_bt)
        waitUntil("bound") { bind.isFinishing }
        assertEquals("zm@alipay.example", server.userByPhone("13800000001").alipayAccount)

        // A fresh MyAccountActivity is launched, so the bound account is loaded again from the
        // server.
        val again = launch<MyAccountActivity>().get()
        waitUntil("account shown") {
            again.view<TextView>(R.id.alipay_account_tv).text.toString() == "zm@alipay.example"
        }
        again.tap(R.id.withdraw_deposit_bt)
        val withdraw = launch<WithdrawActivity>(shadowOf(again).nextStartedActivity).get()
        // The withdraw screen shows the whole balance as the most that can be withdrawn.
        assertEquals("500", withdraw.view<TextView>(R.id.may_withdraw_tv).text.toString())
        withdraw.type(R.id.sum_et, "200")
        withdraw.tap(R.id.immediately_withdraw_bt)
        waitUntil("withdrawn") { withdraw.isFinishing }
        val trade = server.trades().single { it.tradeType == "WITHDRAWAL" }
        assertEquals(200, trade.tradeAmount)

        again.tap(R.id.transaction_history_tv)
        val history = launch<TransactionHistoryActivity>(shadowOf(again).nextStartedActivity).get()
        val rows = history.view<AutoRecyclerView>(R.id.recorded_arv)
        // Three rows: the WITHDRAWAL just made plus two trades the seed already holds.
        waitUntil("history") { rows.adapter!!.itemCount == 3 }
    }

    @Test
    fun aWithdrawalAboveTheBalanceOrWithoutAnAmountIsRefused() {
        login()
        // Set directly on the server, so the withdrawal is not blocked for lack of a bound
        // account.
        server.userByPhone("13800000001").alipayAccount = "zm@alipay.example"
        val account = launch<MyAccountActivity>().get()
        waitUntil("balance") { account.view<TextView>(R.id.balance_tv).text.toString() == "500" }
        account.tap(R.id.withdraw_deposit_bt)
        val withdraw = launch<WithdrawActivity>(shadowOf(account).nextStartedActivity).get()
        withdraw.tap(R.id.immediately_withdraw_bt)
        // An empty amount is refused on the screen with the please_input_alipay toast.
        assertEquals(app.getString(R.string.please_input_alipay), toast())
        withdraw.type(R.id.sum_et, "501")
        withdraw.tap(R.id.immediately_withdraw_bt)
        // 501 is one above the balance of 500. The server's answer shows as the toast, and no
        // WITHDRAWAL trade is stored.
        waitUntil("refused") { toast() == "余额不足" }
        assertFalse(withdraw.isFinishing)
        assertTrue(server.trades().none { it.tradeType == "WITHDRAWAL" })
    }

    @Test
    fun inviteCodeSharesAndTheTitledScreensOpen() {
        login()
        val invite = launch<InviteCodeActivity>().get()
        waitUntil("code") { invite.view<TextView>(R.id.invite_code_tv).text.toString() == "QZM2026" }
        invite.tap(R.id.go_invite_bt)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The help and trade-details screens are checked only for their title strings among the
        // shown texts.
        assertTrue(app.getString(R.string.helptext) in launch<HelpTextActivity>().get().texts())
        assertTrue(app.getString(R.string.order_details) in launch<TradeDetailsActivity>().get().texts())
    }

    @Test
    fun aFailedLoadMoreOfTheHistoryAsksForTheSamePageAgain() {
        val token = login()
        server.userByPhone("13800000001").alipayAccount = "zm@alipay.example"
        // Nine withdrawals of 10 use 90 of the 500 balance. With the two seeded trades, the
        // history then holds 11 rows.
        repeat(9) { post("/account/applyWithdrawal", token, "amount" to "10") }
        val rows = launch<TransactionHistoryActivity>().get().view<AutoRecyclerView>(R.id.recorded_arv)
        waitUntil("first page") { rows.adapter!!.itemCount == 10 }
        rows.loadMoreAfterAFailure()
        // At ten per page, the retried load-more must fetch page two and add only the eleventh
        // row.
        assertEquals(11, rows.adapter!!.itemCount)
    }
}
