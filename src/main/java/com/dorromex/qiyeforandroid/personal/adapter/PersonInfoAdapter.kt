/*
 * Feeds a RecyclerView with one profile header row followed by one row per article, binding the
 * header from the businessCard field and each article row from data shifted by one position.
 * getItemViewType returns the layout resource itself, and onCreateViewHolder inflates it directly,
 * so view type and layout are the same number. The selfPage flag switches between owner mode,
 * which shows the delete icon and hides the follow button, and visitor mode, which does the
 * reverse. Every click is forwarded to the optional listener and does nothing while it is null.
 */
package com.dorromex.qiyeforandroid.personal.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.BusinessCard

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_per_info_head.*
import kotlinx.android.synthetic.main.item_self_article.*

class PersonInfoAdapter(val selfPage:Boolean,val data : List<Article>): RecyclerView.Adapter<PersonInfoAdapter.Holder>() {
    // Set in onCreateViewHolder and read in onBindViewHolder for string resources, so binding
    // relies on a holder having been created first.
    lateinit var context:Context
    // While null, the header's text fields get null text and the follow button shows the
    // unfollowed state; assigning it does not re-bind the header by itself.
    var businessCard:BusinessCard?=null

    var onPersonInfoClickListener : OnPersonInfoClickListener? = null


    // viewType is a layout id from getItemViewType, so it is passed straight to inflate.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        context = parent.context
        return Holder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    // One extra row for the profile header at position 0
    override fun getItemCount() = data.size + 1

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == 0){
            holder.user_pic_iv.load(businessCard?.userPic,holder = R.drawable.ic_header,isCircleCrop = true)
            holder.user_name_tv.text = businessCard?.userName
            holder.firm_name_tv.text = businessCard?.firmName
            holder.firm_post_tv.text = businessCard?.firmPost
            holder.follow_num_tv.text = businessCard?.followNum
            holder.fans_num_tv.text = businessCard?.fansNum

            // Only the value 1 counts as followed; any other value or a missing card shows the
            // attention label.
            holder.follow_btn.isChecked = businessCard?.isFollowed == 1
            if (businessCard?.isFollowed == 1){
                holder.follow_btn.text = context.resources.getString(R.string.focused)
            }else{
                holder.follow_btn.text = context.resources.getString(R.string.attention)
            }

            if (selfPage){
                holder.follow_btn.visibility = View.GONE
            }else{
                holder.follow_btn.visibility = View.VISIBLE
                // The listener receives the button itself so it can update its checked state and
                // text; this adapter never toggles it.
                holder.follow_btn.setOnClickListener{
                    onPersonInfoClickListener?.onFollow(holder.follow_btn)
                }
            }

            holder.business_card.setOnClickListener{
                onPersonInfoClickListener?.onShowCard()
            }

            holder.follow_ll.setOnClickListener { onPersonInfoClickListener?.onFollowList() }
            holder.fans_ll.setOnClickListener { onPersonInfoClickListener?.onFansList() }
        }else{
            // Position 1 maps to data[0] because position 0 is the header; with three articles,
            // itemCount is 4 and positions 1 to 3 read indices 0 to 2.
            data[position-1].apply {
                holder.big_title_tv.text = bigTitle
                // Visibility is set in both branches because rows are recycled, so a row reused
                // from an article with a cover would otherwise keep showing it.
                if (StringUtils.isEmpty(coverPic)){
                    holder.cover_pic_iv.visibility = View.GONE
                }else{
                    holder.cover_pic_iv.visibility = View.VISIBLE
                    holder.cover_pic_iv.load(
                        coverPic,
                        1080,
                        600
                    )
                }

                // A missing createDate is formatted as timestamp 0 rather than left blank.
                holder.create_date_tv.text = TimeUtil.timestamp2DateFormat(createDate?:0L)
                context.resources.let {
                    // Count and localized suffix are joined with no separator, so 12 becomes "12"
                    // immediately followed by the browse string.
                    holder.browse_num_tv.text = browseNum.toString()+it.getString(R.string.browse)
                    holder.discuss_num_tv.text = discussNum.toString()+it.getString(R.string.comment)
                    holder.praise_num_tv.text = praiseNum.toString()+it.getString(R.string.like)
                    holder.share_num_tv.text = shareNum.toString()+it.getString(R.string.share)
                }

                if (selfPage){
                    holder.article_delete_iv.visibility = View.VISIBLE
                    // Inside apply, this is the row's Article, not the adapter, so the listener
                    // gets the article to delete.
                    holder.article_delete_iv.setOnClickListener { onPersonInfoClickListener?.onDelete(this) }
                }else{
                    holder.article_delete_iv.visibility = View.GONE
                }

                holder.itemView.setOnClickListener { onPersonInfoClickListener?.onShowArticleDetail(this) }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0){
            R.layout.item_per_info_head
        }else{
            R.layout.item_self_article
        }
    }


    // The adapter only reports clicks; changes such as a new follow state or a removed article are
    // not reflected until the caller updates the data and notifies the adapter.
    interface OnPersonInfoClickListener{
        fun onShowCard()
        fun onFollowList()
        fun onFansList()
        fun onFollow(followCtv:CheckedTextView)
        fun onDelete(article:Article)
        fun onShowArticleDetail(article:Article)
    }

    // Implementing LayoutContainer lets the synthetic view properties used in onBindViewHolder
    // resolve against containerView.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
