/*
 * Binds a list of Comment objects into item_comment rows and sends every tap to a CommentCallback
 * supplied by the host. Each bind fills in the author, text, time and praise state. It previews
 * only the first entry of discussList, with the replier's name coloured and tappable. The delete
 * icon shows only when the comment's author matches the current user from DataUtils. A comment
 * whose isHigh is "yes" plays a one-shot fade highlight, and the flag is then reset so later binds
 * of the same item don't replay it.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.animation.Animator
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
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Comment
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentListAdapter(
    val data: List<Comment>,
    val callback: CommentCallback
) : RecyclerView.Adapter<CommentListAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        )

    override fun getItemCount(): Int = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, @SuppressLint("RecyclerView") position: Int) {
        val comment = data[position]
        // Rows are recycled, so both branches set second_comment_ll visibility. Without the else,
        // a previous item's reply preview would stay on a comment that has no replies.
        if (comment.discussList.isNotEmpty()) {
            holder.containerView.second_comment_ll.visibility = View.VISIBLE
            val firstReply = comment.discussList[0]
            // The span end fromUserName.length + 1 also covers the full-width colon. A 3-character
            // name gives range 0 to 4, so the name and colon are blue and clickable while the
            // content stays plain.
            val text = "${firstReply.fromUserName}：${firstReply.content}"
            val spannable = SpannableString(text)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    callback.personDetails(firstReply.fromUserId)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Drops the link underline so the name reads as coloured text.
                    ds.isUnderlineText = false
                }
            }, 0, firstReply.fromUserName.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            //设置前景 颜色
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(holder.containerView.context, R.color.blue)),
                0, firstReply.fromUserName.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            holder.containerView.second_content_tv.text = spannable
            // Without LinkMovementMethod the TextView ignores taps on ClickableSpan, so
            // personDetails would never fire.
            holder.containerView.second_content_tv.movementMethod = LinkMovementMethod.getInstance()
            holder.containerView.look_all_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.commentDetails(comment)
                }
            })
            // The label uses comment.count rather than discussList.size, so it can report more
            // replies than the single one previewed.
            holder.containerView.look_all_tv.text = "查看${comment.count}条回复"
        } else {
            holder.containerView.second_comment_ll.visibility = View.GONE
        }

        holder.containerView.content_tv.text = comment.content
        holder.containerView.user_head_iv.load(comment.userPic, isCircleCrop = true, holder = R.drawable.ic_header, error = R.drawable.ic_header)
        holder.containerView.user_head_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.personDetails(comment.fromUserId)
            }
        })
        holder.containerView.user_name_tv.text = comment.fromUserName
        holder.containerView.user_name_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.personDetails(comment.fromUserId)
            }
        })

        holder.containerView.create_time_tv.text = TimeUtil.friendlyTime(comment.createDate)
        holder.containerView.zan_tv.isSelected = comment.praise
        // The host receives the position this row was bound at along with discussId. That index
        // stays valid only while the list isn't reordered without a rebind.
        holder.containerView.zan_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback.praise(comment.discussId, position)
            }
        })
        // If no user data is stored, ?. yields null, which never equals fromUserId, so the delete
        // icon stays hidden.
        if (comment.fromUserId != DataUtils.getUserData()?.userId) {
            holder.containerView.delete_comment_iv.visibility = View.GONE
        } else {
            holder.containerView.delete_comment_iv.visibility = View.VISIBLE
        }
        holder.containerView.delete_comment_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.deleteComment(comment)
            }
        })
        // Tapping the row body outside the inner clickable views opens the same details as the
        // look-all label.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.commentDetails(comment)
            }
        })
        holder.containerView.zan_tv.text = comment.praiseNum.toString()
        // Resetting isHigh mutates the shared Comment, so scrolling the row away and back does not
        // run the highlight again.
        if (comment.isHigh == "yes") {
            holder.containerView.highlight_v.fadeInAndFadeOut()
            comment.isHigh = "no"
        }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    // Makes the view visible at alpha 0, fades it in over 1500 ms, then fades it out over another
    // 1500 ms and sets it GONE, about 3 s in all.
    fun View.fadeInAndFadeOut() {
        this.alpha = 0f
        this.visibility = View.VISIBLE
        this@fadeInAndFadeOut.animate()
            .alpha(1f)
            .setDuration(1500)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The view has one ViewPropertyAnimator, so this setListener replaces the
                    // outer listener, and only the fade-out's onAnimationEnd hides the view.
                    this@fadeInAndFadeOut.animate().alpha(0f).setDuration(1500).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            this@fadeInAndFadeOut.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {

                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })

    }

    // Every user action in a row ends in one of these calls; the adapter does no navigation,
    // deletion or network work itself.
    interface CommentCallback {
        fun personDetails(userId: String)
        fun commentDetails(comment: Comment)
        fun deleteComment(comment: Comment)
        fun praise(discussId: String, position: Int)
    }
}
