/*
 * Shows a picture grid where every stored Picture gets a thumbnail with a delete button, followed
 * by one trailing cell with an add icon. Deleting reports the picture's ossId to one of two
 * callbacks chosen by isNative, then removes it from the shared data list and rebinds everything.
 * Tapping the trailing cell asks the caller through onClick to add a picture unless nine are
 * already held.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallero.tiancheng_utils.utils.dp2px
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Picture
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pic.view.*

class PicShowAdapter(val context: Context, val data: MutableList<Picture>, private val deleteClick: (String) -> Unit, private val deleteDefault: (String) -> Unit, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<PicShowAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pic, parent, false))
    }

    // The extra one keeps the add cell after the pictures, so an empty list still shows a single
    // add cell.
    override fun getItemCount(): Int = data.size + 1

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position < data.size) {
            holder.containerView.pic_iv.load(
                    data[position].url,
                    dp2px(100, context),
                    dp2px(68, context)
            )
            holder.containerView.pic_delete_iv.visibility = View.VISIBLE
        } else {
            holder.containerView.pic_iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pic_add))
            holder.containerView.pic_delete_iv.visibility = View.GONE
        }
        holder.containerView.pic_delete_iv.setOnClickListener {
            // Only the last picture's id is sent bare; an earlier one gets a trailing comma, so
            // removing index 0 of three pictures sends the id followed by ",".
            if (position == data.size - 1) {
                // isNative picks the callback: true goes to deleteClick, false to deleteDefault.
                if (data[position].isNative) {
                    deleteClick.invoke(data[position].ossId)
                } else {
                    deleteDefault.invoke(data[position].ossId)
                }
            } else {
                if (data[position].isNative) {
                    deleteClick.invoke(data[position].ossId + ",")
                } else {
                    deleteDefault.invoke(data[position].ossId + ",")
                }
            }
            // Listeners capture the bound position, so a full rebind is needed to give every row
            // its shifted index after the removal.
            data.removeAt(position)
            notifyDataSetChanged()
        }
        holder.itemView.setOnClickListener {
            // the trailing slot adds a new picture, up to 9
            if (position == data.size) {
                // With nine pictures the add cell only shows a toast; otherwise onClick receives
                // its position, which equals data.size.
                if (data.size == 9)
                    showToast(context.getString(R.string.maxnumber_picture))
                else
                    onClick.invoke(position)
            }
        }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
