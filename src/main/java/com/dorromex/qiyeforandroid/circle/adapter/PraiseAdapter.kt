/*
 * Lists praise entries, each row showing the praising user's name, round avatar and a
 * friendly-formatted update time, and tapping the avatar passes that user's id to the supplied
 * callback. Each holder inflates item_article_praise and is bound by position from the fixed data
 * list. The Holder exposes its root view as a LayoutContainer so the synthetic view lookups on
 * containerView resolve.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.PraiseList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_article_praise.view.*

class PraiseAdapter(val data: List<PraiseList.Lists>, private val clickListener: (String) -> Unit) : RecyclerView.Adapter<PraiseAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_article_praise, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val praise = data[position]
        holder.containerView.user_name_tv.text = praise.fromUserName
        // ic_header is passed as both the holder and the error drawable, so the same default head
        // image appears before and instead of the loaded picture.
        holder.containerView.user_head_iv.load(praise.fromUserPic, isCircleCrop = true, holder = R.drawable.ic_header, error = R.drawable.ic_header)
        // The listener is set again on every bind, so a recycled row reports the id of the item it
        // now shows.
        holder.containerView.user_head_iv.setOnClickListener {
            clickListener.invoke(praise.fromUserId)
        }
        holder.containerView.create_date_tv.text = TimeUtil.friendlyTime(praise.updateDate)
    }


    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
