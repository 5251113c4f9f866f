/*
 * Adapter for one comment thread: row 0 shows the top-level SecondComment itself and every later
 * row shows data.discussList[position - 1], so a thread with no replies still has one row.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly. Clicks
 * on avatars, likes, deletes and rows are passed to SecondCommentCallback rather than handled
 * here. A reply flagged isHigh gets a one-time fade highlight when it is bound.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.animation.Animator
import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Discuss
import com.dorromex.qiyeforandroid.main.modle.SecondComment

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_second_comment.*
import kotlinx.android.synthetic.main.layout_second_comment_head.*

class SecondCommentAdapter(val data: SecondComment, private val callback: SecondCommentCallback) :
    RecyclerView.Adapter<SecondCommentAdapter.Holder>() {
    // Implements LayoutContainer so synthetic accessors such as holder.head_iv look up views
    // inside containerView.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    interface SecondCommentCallback {
        fun deleteComment(comment: SecondComment)
        fun deleteSecondComment(discuss: Discuss)
        fun selectComment(discuss: Discuss)
        fun personDetails(userId: String)
        fun praise(discussId: String, position: Int)
    }

    // viewType is already a layout id, so it is inflated as is.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    // The extra 1 is the head row; reply rows are shifted down by one.
    override fun getItemCount() = data.discussList.size + 1

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, @SuppressLint("RecyclerView") position: Int) {
        if (position == 0) {
            val comment = data
            holder.head_iv.load(
                comment.userPic,
                isCircleCrop = true,
                holder = R.drawable.ic_header,
                error = R.drawable.ic_header
            )
            holder.head_iv.setOnClickListener {
                callback.personDetails(comment.fromUserId)
            }
            holder.name_tv.text = comment.fromUserName
            holder.time_tv.text = TimeUtil.friendlyTime(comment.createDate)
            holder.head_zan_tv.isSelected = comment.praise
            holder.head_zan_tv.text = formatToNumber(comment.praiseNum)
            holder.head_zan_tv.setOnClickListener {
                // Sends the head's discussId with position 0, the position this row was bound at.
                callback.praise(comment.discussId, position)
            }
            // The delete icon shows only when the author matches the logged-in user's id; with no
            // user data the id is compared against an empty string.
            holder.head_delete_iv.visibility = if (comment.fromUserId == DataUtils.getUserData()?.userId ?: "") View.VISIBLE else View.GONE
            holder.head_delete_iv.setOnClickListener {
                callback.deleteComment(comment)
            }
            holder.itemView.setOnClickListener {
                // Builds a Discuss from the head's author and id, so selectComment receives the
                // same type whether the user replies to the head or to a reply.
                val head = Discuss(discussList = ArrayList())
                head.fromUserName = comment.fromUserName
                head.fromUserId = comment.fromUserId
                head.discussId = comment.discussId
                callback.selectComment(head)
            }
            holder.comment_content_tv.text = comment.content
        } else {
            val discuss = data.discussList[position - 1]
            // A reply addressed to the head's author shows its content alone; any other target
            // gets a "回复 name：" prefix.
            if (discuss.toUserId != data.fromUserId) {
                val str = "回复 ${discuss.toUserName}：${discuss.content}"
                val spannable = SpannableString(str)
                // The prefix "回复 " is 3 characters, so the name starts at index 3 and the span
                // ends after the name plus the one-character "：". For name "Ann" and content "hi"
                // the text has 9 characters: the name span is [3,7) and the content span is [7,9).
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        callback.personDetails(discuss.toUserId)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Keeps the link text without the underline ClickableSpan draws by
                        // default.
                        ds.isUnderlineText = false
                    }
                }, 3, 3 + discuss.toUserName.length + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Tapping the content part selects this reply, while tapping the name part opens
                // the target user's profile.
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        callback.selectComment(discuss)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 3 + discuss.toUserName.length + 1, 4 + discuss.toUserName.length + discuss.content.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Colours the name part blue and the content part title_black, over the same
                // ranges as the two click spans.
                val nameColor = ForegroundColorSpan(ContextCompat.getColor(holder.containerView.context, R.color.blue))
                val contentColor = ForegroundColorSpan(ContextCompat.getColor(holder.containerView.context, R.color.title_black))
                spannable.setSpan(nameColor, 3, 3 + discuss.toUserName.length + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(contentColor, 3 + discuss.toUserName.length + 1, 4 + discuss.toUserName.length + discuss.content.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                holder.content_tv.text = spannable
                // ClickableSpan taps are only delivered when the TextView uses LinkMovementMethod.
                holder.content_tv.movementMethod = LinkMovementMethod.getInstance()
            } else {
                holder.content_tv.text = discuss.content
            }
            holder.zan_tv.isSelected = false
            holder.user_head_iv.load(
                discuss.userPic,
                isCircleCrop = true,
                holder = R.drawable.ic_header,
                error = R.drawable.ic_header
            )
            holder.user_head_iv.setOnClickListener {
                callback.personDetails(discuss.fromUserId)
            }
            holder.user_name_tv.text = discuss.fromUserName
            holder.zan_tv.isSelected = discuss.praise
            holder.zan_tv.text = formatToNumber(discuss.praiseNum)
            holder.comment_time_tv.text = TimeUtil.friendlyTime(discuss.createDate)
            holder.delete_iv.visibility = if (discuss.fromUserId == DataUtils.getUserData()?.userId ?: "") View.VISIBLE else View.GONE
            holder.delete_iv.setOnClickListener {
                callback.deleteSecondComment(discuss)
            }
            holder.zan_tv.setOnClickListener {
                callback.praise(discuss.discussId, position)
            }
            holder.itemView.setOnClickListener {
                callback.selectComment(discuss)
            }
            // The flag is reset to "no" after the animation starts, so scrolling the row away and
            // back does not replay the highlight.
            if (discuss.isHigh == "yes") {
                fadeInAndFadeOut(holder.highlight_v)
                discuss.isHigh = "no"
            }
        }
    }


    // Fades the view in over 1500 ms and then out over 1500 ms, then sets it to GONE. The whole
    // highlight takes about 3 seconds and leaves no space behind.
    fun fadeInAndFadeOut(viewToFade: View) {
        // 初始化透明度
        viewToFade.alpha = 0f
        viewToFade.visibility = View.VISIBLE

        // 渐显
        viewToFade.animate()
            .alpha(1f)
            .setDuration(1500)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}

                // The fade-out runs on the same ViewPropertyAnimator, so the new setListener below
                // replaces this one. Without it, this listener would fire again at the end of the
                // fade-out and start another cycle.
                override fun onAnimationEnd(animation: Animator?) {
                    // 渐隐
                    viewToFade.animate()
                        .alpha(0f)
                        .setDuration(1500)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {}

                            override fun onAnimationEnd(animation: Animator?) {
                                // Hides the view only after a fade-out that completes; a cancelled
                                // animation leaves its visibility unchanged.
                                viewToFade.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator?) {}

                            override fun onAnimationRepeat(animation: Animator?) {}
                        })
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}
            })
    }

    // Position 0 gets the head layout and every other position gets the reply layout.
    override fun getItemViewType(position: Int) =
        when (position) {
            0 -> R.layout.layout_second_comment_head
            else -> R.layout.item_second_comment
        }

}
