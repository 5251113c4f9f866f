/*
 * Binds each MessageType to a row, then passes the tapped type to onClick. The name and the icon
 * are each chosen from msgType, after which the row's description, time and unread badge are
 * filled in. Name and icon come from separate when expressions. A help type therefore gets its own
 * icon but shows its stored title, and a system type gets its own name but the fallback icon.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.CUS_ADVICE
import com.dorromex.qiyeforandroid.main.CUS_COMPLAIN
import com.dorromex.qiyeforandroid.main.CUS_CONSULTATION
import com.dorromex.qiyeforandroid.main.MSG_TYPE_HELP
import com.dorromex.qiyeforandroid.main.SOURCE_DISCUSS
import com.dorromex.qiyeforandroid.main.SOURCE_FOLLOW
import com.dorromex.qiyeforandroid.main.SOURCE_LEAVE
import com.dorromex.qiyeforandroid.main.SOURCE_PRAISE
import com.dorromex.qiyeforandroid.main.SYS
import com.dorromex.qiyeforandroid.main.modle.MessageType

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_message_type.*

/**
 * Rows of the message tab (message/fragment/MessageFragment): icon, name, last message, time and
 * unread count of each message type.
 */
class MessageTypeAdapter(val data: List<MessageType>, val onClick: (MessageType) -> Unit) : RecyclerView.Adapter<MessageTypeAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val type = data[position]
        val context = holder.itemView.context
        // The fixed types show their own name; the others show the title stored with them.
        holder.type_name_tv.text = when (type.msgType) {
            SOURCE_FOLLOW -> context.getString(R.string.fans_msg)
            SOURCE_DISCUSS -> context.getString(R.string.comment_msg)
            SOURCE_PRAISE -> context.getString(R.string.like_msg)
            SOURCE_LEAVE -> context.getString(R.string.leave_word_msg)
            SYS -> context.getString(R.string.system_message)
            else -> type.title
        }
        // Consultation, advice and complaint types share one customer icon. Any type not listed
        // here, system messages included, falls back to the system icon.
        holder.type_icon_iv.setImageResource(when (type.msgType) {
            SOURCE_FOLLOW -> R.drawable.message_ic_follow
            SOURCE_DISCUSS -> R.drawable.message_ic_discuss
            SOURCE_PRAISE -> R.drawable.message_ic_praise
            SOURCE_LEAVE -> R.drawable.message_ic_leave
            MSG_TYPE_HELP -> R.drawable.message_ic_help
            CUS_CONSULTATION, CUS_ADVICE, CUS_COMPLAIN -> R.drawable.message_ic_customer
            else -> R.drawable.message_ic_system
        })
        // A null or empty description shows the no_message text instead.
        holder.description_tv.text = if (type.description.isNullOrEmpty()) context.getString(R.string.no_message) else type.description
        // A type no message has reached yet has time 0 and shows no time.
        holder.time_tv.text = if (type.time > 0) TimeUtil.friendlyTime(type.time) else ""
        // The badge text is capped at 99+: a count of 150 shows 99+, and 99 shows 99.
        holder.unread_tv.text = if (type.unRead > 99) "99+" else type.unRead.toString()
        // The badge is hidden at zero or below, so a negative count is never shown.
        holder.unread_tv.visibility = if (type.unRead > 0) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(type) }
    }


    // Implementing LayoutContainer lets synthetic properties such as unread_tv resolve against
    // containerView and cache the views they find.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
