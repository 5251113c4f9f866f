/*
 * Binds a list of DynamicEntity items into a RecyclerView with two layouts. Entries with three or
 * more pictures use the big layout, which shows three images. Other entries use a single-image
 * layout, whose picture is hidden when there is none. getItemViewType returns the layout resource
 * id, and onCreateViewHolder inflates that id directly, so the binding branch must use the same
 * three-picture test. A tap on an item calls the supplied onClick with that item's entity.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.AmityTimeUtil
import com.vallero.tiancheng_utils.utils.dp2px
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.AppContext
import com.dorromex.qiyeforandroid.main.modle.DynamicEntity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_recommend.view.*
import kotlinx.android.synthetic.main.item_recommend_big.view.*

class RecommendAdapter(val data: List<DynamicEntity>, val onClick: (DynamicEntity) -> Unit) : RecyclerView.Adapter<RecommendAdapter.Holder>(){

    // Application context, used only for the dp-to-pixel conversions below.
    private val context = AppContext.context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // the view type is the layout resource id
        return Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = data[position]
        val pics = entity.pics

        // This test must match getItemViewType, because each branch writes views that exist only
        // in its own layout. For example, two pictures give the single layout and the else branch.
        when {
            (pics?.size ?: 0) >= 3 -> {
                holder.containerView.headline_tv.text = entity.bigTitle
                holder.containerView.content_tv.text = entity.description
                holder.containerView.company_name_tv.text = entity.companyName
                holder.containerView.time_tv.text = AmityTimeUtil.getChatTime(false, entity.createDate)

                // Holders are recycled, so both cases set the visibility explicitly rather than
                // keeping a previous item's state.
                if (entity.companyLogo != null) {
                    holder.containerView.company_logo_iv.visibility = View.VISIBLE
                    holder.containerView.company_logo_iv.load(entity.companyLogo, 20.dp2px(context), 20.dp2px(context))
                } else {
                    holder.containerView.company_logo_iv.visibility = View.GONE
                }

                // Indexes 0 to 2 exist because this branch requires at least three pictures; any
                // pictures beyond the third are not shown.
                holder.containerView.recommend_iv.load(entity.pics?.get(0), 126.dp2px(context), 100.dp2px(context))
                holder.containerView.recommend2_iv.load(entity.pics?.get(1), 126.dp2px(context), 100.dp2px(context))
                holder.containerView.recommend3_iv.load(entity.pics?.get(2), 126.dp2px(context), 100.dp2px(context))
            }
            else -> {
                holder.containerView.headline_single_tv.text = entity.bigTitle
                holder.containerView.content_single_tv.text = entity.description
                holder.containerView.company_name_single_tv.text = entity.companyName
                holder.containerView.time_single_tv.text = AmityTimeUtil.getChatTime(false, entity.createDate)

                if (entity.companyLogo != null) {
                    holder.containerView.single_company_logo_iv.visibility = View.VISIBLE
                    holder.containerView.single_company_logo_iv.load(entity.companyLogo, 20.dp2px(context), 20.dp2px(context))
                } else {
                    holder.containerView.single_company_logo_iv.visibility = View.GONE
                }

                // Covers both a null and an empty list. With one or two pictures, only the first
                // is shown.
                if (!pics.isNullOrEmpty()) {
                    holder.containerView.recommend_single_iv.visibility = View.VISIBLE
                    holder.containerView.recommend_single_iv.load(entity.pics?.get(0), 88.dp2px(context), 68.dp2px(context))
                } else {
                    holder.containerView.recommend_single_iv.visibility = View.GONE
                }
            }
        }

        // Set on every bind so the listener holds this position's entity, not one left over from
        // an earlier use of the holder.
        holder.itemView.setOnClickListener { onClick(entity) }
    }

    // The view type is a layout id, not a small index; null pics counts as zero.
    override fun getItemViewType(position: Int) = if ((data[position].pics?.size ?: 0) >= 3) R.layout.item_recommend_big else R.layout.item_recommend

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
