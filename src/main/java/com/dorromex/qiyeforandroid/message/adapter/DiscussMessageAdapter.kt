/*
 * Renders a list of Msg group-discussion messages in item_discuss_message rows: title, content,
 * the sender name followed by a colon, a circular-cropped avatar and a friendly creation time. All
 * user actions go through the ItemClickCallback given to the constructor: avatar taps pass the
 * sender id, while row taps and long presses pass the whole message. The class is open, so
 * subclasses can change how rows are bound.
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
import kotlinx.android.synthetic.main.item_discuss_message.*

open class DiscussMessageAdapter(val data: List<Msg>, private val itemClickCallback: ItemClickCallback) : RecyclerView.Adapter<DiscussMessageAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_discuss_message, parent, false))
    }

    override fun getItemCount(): Int = data.size

    // The lint suppression covers the sender label, which is built by string concatenation instead
    // of a string resource.
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = data[position]
        holder.title_tv.text = message.title
        holder.content_tv.text = message.content
        holder.user_name_tv.text = "${message.fromUserName}:"
        holder.user_head_iv.load(message.fromUserPic, isCircleCrop = true, error = R.drawable.ic_header, holder = R.drawable.ic_header)
        // A null fromUserId is sent as an empty string, so headClick implementations must handle
        // that case.
        holder.user_head_iv.setOnClickListener { itemClickCallback.headClick(message.fromUserId ?: "") }
        holder.create_date_tv.text = TimeUtil.friendlyTime(message.createDate)
        // Returning true consumes the long press, so the row's click listener does not also fire
        // after it.
        holder.itemView.setOnLongClickListener {
            itemClickCallback.itemLongClick(message)
            true
        }
        holder.itemView.setOnClickListener { itemClickCallback.itemClick(message) }
    }


    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * 群讨论 条目点击接口
     */
    interface ItemClickCallback {
        /**
         * 头像点击
         * @param userId 用户 id
         */
        fun headClick(userId: String)

        /**
         * 条目长按
         * @param msg 消息体
         */
        fun itemLongClick(msg: Msg)

        /**
         * 条目点击
         * @param msg 消息体
         */
        fun itemClick(msg: Msg)
    }
}
