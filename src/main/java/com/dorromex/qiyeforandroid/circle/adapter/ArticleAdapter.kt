/*
 * Binds a list of Article items to item_article rows in a RecyclerView. Each bind fills in the
 * author avatar, the name (with a fallback string), the company, the title, an optional cover
 * image and the formatted read, comment and share counts. It also sends row taps to onClick and
 * avatar taps to headClick. The row at lastRecPosition also shows a marker view whose tap calls
 * refresh.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Article
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_article.*

class ArticleAdapter(val data: List<Article>, val headClick: (String) -> Unit, val onClick: (Article) -> Unit) : RecyclerView.Adapter<ArticleAdapter.Holder>() {
    // This is optional; when it is null, tapping the marker does nothing.
    var refresh: (() -> Unit)? = null
    // -1 matches no adapter position, so the marker stays hidden on every row until a real
    // position is set.
    var lastRecPosition = -1
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false))
    }

    override fun getItemCount(): Int = data.size

    @SuppressLint("SetTextI18n")
     override fun onBindViewHolder(holder: Holder, position: Int) {
        val article = data[position]

        holder.writer_iv.load(article.card?.userPic, isCircleCrop = true, holder = R.drawable.ic_header, error = R.drawable.ic_header)
        // A null card and an empty name both give a length of 0, which selects the unset-nickname
        // string.
        holder.writer_name_tv.text = if ((article.card?.userName?.length ?: 0) > 0) article.card?.userName
        else holder.writer_name_tv.context.getString(R.string.unset_nickname)


        // Rows are recycled, so both branches set visibility explicitly; otherwise a reused holder
        // could keep the previous row's state.
        if (lastRecPosition==position){
            holder.last_position_ll.setOnClickListener { refresh?.invoke() }
            holder.last_position_ll.visibility=View.VISIBLE
        }else{
            holder.last_position_ll.visibility=View.GONE
        }
        //是否存在公司
        if (article.card!=null&&(article.card?.firmName?.length ?: 0) > 0) {
            holder.vertical_line.visibility = View.VISIBLE
            holder.company_name_tv.text = article.card?.firmName
        } else {
            holder.vertical_line.visibility = View.GONE
            // Clearing the text keeps a recycled holder from showing another article's company.
            holder.company_name_tv.text = ""
        }


        holder.article_bigTitle_tv.text =  article.bigTitle
        //是否存在有图片
        if ( article.coverPic?.length ?: 0>0) {
            holder.article_coverPic_iv.visibility = View.VISIBLE
            holder.article_coverPic_iv.load(article.coverPic, wide = 1080, high = 600)
        } else {
            holder.article_coverPic_iv.visibility = View.GONE
        }


        (formatToNumber(article.browseNum) + "阅读").also { holder.view_num_tv.text = it }
        (formatToNumber(article.discussNum) + "评论").also { holder.comment_num_tv.text = it }
        (formatToNumber(article.shareNum) + "分享").also { holder.transpond_num_tv.text = it }

        holder.itemView.setOnClickListener {
            onClick.invoke(article)
        }
        holder.writer_iv.setOnClickListener {
            // A null userId is passed as an empty string, so headClick never receives null.
            headClick.invoke(article.userId ?: "")
        }
    }

     // LayoutContainer lets the synthetic view properties used above be looked up through
     // containerView.
     class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
