/*
 * Shows followed-user messages in item_follow_message rows with the sender name, a circular
 * avatar, a friendly time and a follow button. Row taps, long presses and follow-button taps each
 * go to a separate caller-supplied lambda; the adapter never changes isFollowed itself, so the
 * caller must update the data and notify the adapter for the button to change.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Msg

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_follow_message.*

class FollowMessageListAdapter(val data: List<Msg>, val onClick: (Msg) -> Unit, val onFollowListener: (Msg) -> Unit, val onLongClick: (Msg) -> Unit) : RecyclerView.Adapter<FollowMessageListAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_follow_message, parent, false))
    }

    override fun getItemCount(): Int = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = data[position]
        holder.user_name_tv.text = message.fromUserName
        holder.user_head_iv.load(message.fromUserPic, isCircleCrop = true, error = R.drawable.ic_header, holder = R.drawable.ic_header)
        holder.create_date_tv.text = TimeUtil.friendlyTime(message.createDate)
        holder.itemView.setOnClickListener { onClick(message) }
        holder.itemView.setOnLongClickListener {
            onLongClick(message)
            // Returning true consumes the long press so the row click does not fire as well.
            true
        }
        // isFollowed 0 marks the button selected with the attention text; any other value, such as
        // 1, unselects it and shows the focused text.
        holder.follow_bt.isSelected = message.isFollowed == 0
        holder.follow_bt.text = if (message.isFollowed == 0) holder.follow_bt.context.getString(R.string.attention) else holder.follow_bt.context.getString(R.string.focused)
        holder.follow_bt.setOnClickListener { onFollowListener(message) }
    }


    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
