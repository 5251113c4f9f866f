/*
 * RecyclerView adapter for system messages. Each row shows the title, the description, a relative
 * creation time and an unread dot, and a tap passes that message to onClick.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.SystemMessage

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_system_message.*

class SystemMessageAdapter(val data: List<SystemMessage>, val onClick: (SystemMessage) -> Unit) : RecyclerView.Adapter<SystemMessageAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_system_message, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = data[position]
        holder.title_tv.text = message.bigTitle
        holder.content_tv.text = message.description
        holder.time_tv.text = TimeUtil.friendlyTime(message.createDate)
        // isRead 0 shows the unread dot.
        holder.unread_v.visibility = if (message.isRead == 0) View.VISIBLE else View.GONE
        // The listener is set again on every bind, so a recycled row reports the message it now
        // shows.
        holder.itemView.setOnClickListener { onClick(message) }
    }


    // Implementing LayoutContainer lets synthetic properties such as title_tv resolve against
    // containerView and cache the views they find.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
