/*
 * Lists transaction history entries, one row per HistoryEntity in the given list. Each bind maps
 * the entry's tradeType and tradeState codes to localized strings, shows the amount and a
 * formatted updateDate, and attaches the same click callback to every row. The adapter only reads
 * the list, so the caller owns it and must notify the adapter after changing it.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.HistoryEntity
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_transaction_recorded.view.*

/**
 * 交易
 */
class TransactionListAdapter(private val clickListener: (Unit) -> Unit, val data: List<HistoryEntity>) : RecyclerView.Adapter<TransactionListAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_recorded, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = data[position]
        // Every row fires the same callback with Unit, so the listener cannot tell which entry was
        // tapped.
        holder.itemView.setOnClickListener { clickListener.invoke(Unit) }
        // Only IN_COIN and WITHDRAWAL get a label; any other type leaves the name blank.
        holder.containerView.name_tv.text = when (entity.tradeType) {
            "IN_COIN" -> holder.containerView.name_tv.context.getString(R.string.recorded)
            "WITHDRAWAL" -> holder.containerView.name_tv.context.getString(R.string.withdraw)
            else -> ""
        }
        holder.containerView.sum_tv.text = entity.tradeAmount.toString()
        holder.containerView.time_tv.text = TimeUtil.longTimeToStringTime(entity.updateDate)

        // An unrecognized state also falls back to an empty string instead of failing.
        holder.containerView.status_tv.text = when (entity.tradeState) {
            "SUCCESS" -> holder.containerView.status_tv.context.getString(R.string.trade_success)
            "FAIL" -> holder.containerView.status_tv.context.getString(R.string.audit_fail)
            "INIT" -> holder.containerView.status_tv.context.getString(R.string.waiting_audit)
            "ACCOUNT_ERROR" -> holder.containerView.status_tv.context.getString(R.string.account_error)
            "TRANSFER_ERROR" -> holder.containerView.status_tv.context.getString(R.string.transfer_error)
            "DEALING"-> holder.containerView.status_tv.context.getString(R.string.dealing)
            "INREVIEW"-> holder.containerView.status_tv.context.getString(R.string.auditing)
            "FREEZE" -> holder.containerView.status_tv.context.getString(R.string.freeze)
            else -> ""
        }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
