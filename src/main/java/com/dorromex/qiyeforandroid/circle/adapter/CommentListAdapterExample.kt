/*
 * Shows how to build a SpannableString with two separately clickable, blue, un-underlined names
 * inside one line, using fixed sample strings instead of the Comment data. Every row shows the
 * same text. The bound position appears only in the toast shown when a name is tapped, and the
 * look-all label calls the lookAll lambda.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Comment
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_comment_example.view.*

@Deprecated("SpannableString使用示例")
class CommentListAdapterExample(val data: List<Comment>, private val lookAll: (Unit) -> Unit) : RecyclerView.Adapter<CommentListAdapterExample.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_comment_example, parent, false)
        )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, @SuppressLint("RecyclerView") position: Int) {
        val s1 = "齐天大圣"
        val s2 = "王小明"
        // The text is s1, a space, two characters, a space, then s2 and a full-width colon, so the
        // span offsets below are counted against that fixed layout.
        val s = "$s1 回复 $s2：卡萨斯柯达可接受的大手大脚阿森纳达康书记ad看见爱上啊实打实的看见爱上爱的三大哈萨克的开始打卡何时可掇aashdksahdhsahdkjashdjahskdjhsajkdhkashdkashdkhaskjdhkashdkhaskj"
        val string = SpannableString(s)
        // The first span covers s1 plus the following space: 0 to 5 for this 4-character s1.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showToast("点击了$s1$position")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false

            }
        }, 0, s1.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // This span ends at s1.length + s2.length + 4, the index just after s2 (4 + 3 + 4 = 11
        // here), and starts three characters after s1.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showToast("点击了$s2$position")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false

            }
        }, s1.length + 3, s1.length + s2.length + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        //设置前景 颜色
        val span = ForegroundColorSpan(ContextCompat.getColor(holder.containerView.context, R.color.blue))
        string.setSpan(span, 0, s1.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        string.setSpan(span, s1.length + 3, s1.length + s2.length + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        holder.containerView.content_tv.text = string
        // Needed for the ClickableSpans to receive taps.
        holder.containerView.content_tv.movementMethod = LinkMovementMethod.getInstance()
        holder.containerView.look_all_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                lookAll(Unit)
            }
        })
        // Set on every bind because the holder may be reused.
        holder.containerView.zan_tv.isSelected = false
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
