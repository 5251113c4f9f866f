/*
 * Renders article search results: author avatar and name from the article's card, creation time,
 * an optional cover, the title and the browse count. Tapping a row passes the whole Article to the
 * callback. Every bind rewrites each view, including cover visibility, because holders are reused
 * across positions.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Article

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_search_article.view.*

class SearchListAdapter(val data: List<Article>, private val onClickListener: ((Article) -> Unit)) : RecyclerView.Adapter<SearchListAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_article, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val article = data[position]
        // card is nullable, so an article without one passes a null picture to load and sets a
        // null name.
        holder.containerView.search_head_iv.load(article.card?.userPic, isCircleCrop = true, holder = R.drawable.ic_header, error = R.drawable.ic_header)
        holder.containerView.writer_name_tv.text = article.card?.userName
        // A missing createDate is formatted as time 0.
        holder.containerView.create_date_tv.text = TimeUtil.longTimeToStringTime(article.createDate ?: 0)
        //封面
        if (!article.coverPic.isNullOrEmpty()) {
            holder.containerView.article_iv.visibility = View.VISIBLE
            holder.containerView.article_iv.load(article.coverPic)
        } else {
            holder.containerView.article_iv.visibility = View.GONE
        }
        holder.containerView.article_title_tv.text = article.bigTitle
        // The browse count goes through formatToNumber and gets 阅读 ("reads") appended; this
        // concatenation is what the SetTextI18n suppression covers.
        holder.containerView.view_num_tv.text = "${formatToNumber(article.browseNum)}阅读"
        holder.itemView.setOnClickListener {
            onClickListener.invoke(article)
        }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
