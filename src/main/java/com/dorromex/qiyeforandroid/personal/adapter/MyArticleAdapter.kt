/*
 * Binds a read-only list of Article into item_self_article rows showing title, optional cover,
 * creation date, four counters and a delete icon. Row and delete taps go to
 * onArticleClickListener, and while it is null they do nothing. The context is stored in
 * onCreateViewHolder and read in onBindViewHolder, which relies on RecyclerView creating a holder
 * before binding it.
 */
package com.dorromex.qiyeforandroid.personal.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Article

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_self_article.*

class MyArticleAdapter(val data: List<Article>) : RecyclerView.Adapter<MyArticleAdapter.Holder>() {

    lateinit var context: Context

    // Callbacks for the two row actions; both receive the bound Article rather than its position.
    interface OnArticleClickListener {
        fun onShowArticleDetail(article: Article)
        fun onDelete(article: Article)
    }

    var onArticleClickListener: OnArticleClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        context = parent.context
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_self_article, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.big_title_tv.text = item.bigTitle

        // Visibility is set in both branches because holders are recycled, so a row without a
        // cover cannot keep a previous row's visible image view.
        if (StringUtils.isEmpty(item.coverPic)) {
            holder.cover_pic_iv.visibility = View.GONE
        } else {
            holder.cover_pic_iv.visibility = View.VISIBLE
            holder.cover_pic_iv.load(item.coverPic, 1080, 600)
        }

        // A missing createDate is formatted as timestamp 0 instead of leaving the text empty.
        holder.create_date_tv.text = TimeUtil.timestamp2DateFormat(item.createDate ?: 0L)

        val resources = context.resources
        // Each counter is formatted by formatToNumber and its label string is appended directly
        // with no separator.
        holder.browse_num_tv.text = formatToNumber(item.browseNum).plus(resources.getString(R.string.browse))
        holder.discuss_num_tv.text = formatToNumber(item.discussNum).plus(resources.getString(R.string.comment))
        holder.praise_num_tv.text = formatToNumber(item.praiseNum).plus(resources.getString(R.string.like))
        holder.share_num_tv.text = formatToNumber(item.shareNum).plus(resources.getString(R.string.share))

        holder.article_delete_iv.visibility = View.VISIBLE
        holder.article_delete_iv.setOnClickListener {
            onArticleClickListener?.onDelete(item)
        }

        holder.itemView.setOnClickListener { onArticleClickListener?.onShowArticleDetail(item) }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
