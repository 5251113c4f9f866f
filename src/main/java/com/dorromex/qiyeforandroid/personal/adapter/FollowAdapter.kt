/*
 * Binds a mutable list of Fans into item_follow rows showing avatar, name, service description and
 * a follow toggle. Taps are reported outward: the follow button passes the row position to
 * followListener, and the avatar passes a user id to onClick, chosen by flag.
 */
package com.dorromex.qiyeforandroid.personal.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Fans

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_follow.*

class FollowAdapter(private val flag: Int, val data: MutableList<Fans>, private val followListener: (Int) -> Unit, val onClick: (id: String) -> Unit)
    : RecyclerView.Adapter<FollowAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_follow, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.itemView.context
        val item = data[position]
        holder.scope_of_services_tv.text = item.serviceDesc
        // 头像
        holder.picture_iv.setOnClickListener {
            // flag picks the id: 1 sends toId, 2 sends fromId, and any other value makes the
            // avatar tap do nothing.
            when (flag) {
                1 -> onClick(item.toId)
                2 -> onClick(item.fromId)
            }
        }

        // 关注
        holder.follow_bt.setOnClickListener { followListener(position) }

        item.userPic?.let { holder.picture_iv.load(it) }

        holder.name_tv.text = item.userName

        // Following shows the cancel label with the button unselected, while not following shows
        // the attention label and selects it; both branches run so a recycled holder never keeps
        // the old state.
        if (item.isFollow) {
            holder.follow_bt.text = context.getString(R.string.cancel_follow)
            holder.follow_bt.isSelected = false
        } else {
            holder.follow_bt.text = context.getString(R.string.attention)
            holder.follow_bt.isSelected = true
        }

        // Loads userPic cropped to a circle, with ic_header as placeholder and error image; this
        // call runs even when userPic is null.
        holder.picture_iv.load(item.userPic, isCircleCrop = true, error = R.drawable.ic_header, holder = R.drawable.ic_header)
        holder.name_tv.text = item.userName
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
