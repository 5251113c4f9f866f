/*
 * RecyclerView adapter for leave messages. Each row shows the sender name, the question text, a
 * relative creation time and an unread dot, and passes its message to onClick or onLongClick. The
 * adapter reads data by reference, so a changed list is shown once the caller notifies the
 * adapter.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.MsgLeave

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_leave_message.*

class LeaveMessageAdapter(val data: List<MsgLeave>, val onClick: (MsgLeave) -> Unit, val onLongClick: (MsgLeave) -> Unit) : RecyclerView.Adapter<LeaveMessageAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_leave_message, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = data[position]
        holder.user_name_tv.text = message.leaveName
        holder.content_tv.text = message.issue
        holder.create_date_tv.text = TimeUtil.friendlyTime(message.createDate)
        // isRead 0 shows the unread dot; the list redraws the row once the detail screen reads it.
        holder.unread_v.visibility = if (message.isRead == 0) View.VISIBLE else View.GONE
        // Listeners are set again on every bind, so a recycled row always reports the message it
        // now shows.
        holder.itemView.setOnClickListener { onClick(message) }
        holder.itemView.setOnLongClickListener {
            onLongClick(message)
            // Returning true consumes the long press, so the click listener does not fire as well.
            true
        }
    }


    // Implementing LayoutContainer lets the synthetic properties, such as user_name_tv, find their
    // views in containerView and cache them.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
