/*
 * Backs a RecyclerView editor for an article: a header row for the title and cover image, one row
 * per entry of data.contentList, and a footer row with add buttons. Taps, edits and deletions are
 * not applied here; they are passed to ItemClickListener as contentList indices, and the owner
 * changes the data. Drag handles call OnStartDragListener, while onItemMove and onItemDismiss
 * change contentList directly. addView and footPopView hold views from earlier binds, so
 * moveFinish and isBottom can change them later.
 */
package com.dorromex.qiyeforandroid.circle.adapter

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.common.ItemTouchHelperAdapter
import com.vallero.tiancheng_utils.common.OnStartDragListener
import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.interfaces.ScrollBottomCallback
import com.dorromex.qiyeforandroid.main.modle.ArticleContent

import java.util.Collections

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_article_image.view.*
import kotlinx.android.synthetic.main.item_article_subhead.view.*
import kotlinx.android.synthetic.main.item_article_text.view.*
import kotlinx.android.synthetic.main.layout_article_foot.view.*
import kotlinx.android.synthetic.main.layout_article_head.view.*

class CreateArticleAdapter(
    val data: ArticleContent,
    private val itemCallback: ItemClickListener,
    private val startListener: OnStartDragListener)
    : RecyclerView.Adapter<CreateArticleAdapter.Holder>(), ItemTouchHelperAdapter, ScrollBottomCallback {

    // The add-item strip of the content row last long-pressed or dragged; it is hidden while that
    // happens, and moveFinish shows it again and sets its gray background.
    private var addView: View? = null
    // The pop_ll of the most recently bound footer; it is shown by the footer's add button or
    // isBottom(true), and hidden when a content row opens its own add popup.
    private var footPopView: View? = null

    // Implementing LayoutContainer lets the synthetic view properties below be looked up and
    // cached on containerView.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // getItemViewType returns a layout resource id, so viewType is inflated as is;
        // attachToRoot is false because RecyclerView attaches the view itself.
        return Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    // Position 0 is the header, the last position the footer; content items sit in between.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.layout_article_head
        } else if (position == data.contentList.size + 1) {
            R.layout.layout_article_foot
        } else {
            // A tag of "p" is a text row and "img" is an image row; any other tag becomes a
            // subhead row.
            when (data.contentList[position - 1].tag) {
                "p" -> R.layout.item_article_text
                "img" -> R.layout.item_article_image
                else -> R.layout.item_article_subhead
            }
        }
    }

    override fun getItemCount(): Int {
        // The two extra rows are the header and the footer, so an empty list still shows both,
        // with the footer at position 1.
        return data.contentList.size + 2
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == 0) {
            // Once the watcher is attached, this setText on a rebind also fires afterTextChanged,
            // which sends the bound title back through editBigTitle.
            holder.containerView.article_title_et.setText(data.bigTitle)
            // One watcher per title field (its tag marks it), however often the header is rebound.
            if (holder.containerView.article_title_et.tag == null) holder.containerView.article_title_et.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    itemCallback.editBigTitle(holder.containerView.article_title_et.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // The tag is set after the check, so later binds of this view skip adding another
            // watcher.
            holder.containerView.article_title_et.tag = true
            holder.containerView.change_bt.setOnClickListener {
                itemCallback.changeCoverPic()
            }
            // An empty coverPic skips the load, so cover_iv keeps whatever it already shows.
            if (data.coverPic != "") holder.containerView.cover_iv.load(data.coverPic)
        } else if (position == data.contentList.size + 1) {
            // Returning true consumes long presses on the footer, so they go no further.
            holder.itemView.setOnLongClickListener { true }
            footPopView = holder.containerView.pop_ll
            holder.containerView.foot_add_iv.setOnClickListener {
                holder.containerView.pop_ll.visibility = View.VISIBLE
            }
            holder.containerView.add_img_iv.setOnClickListener {
                // For the footer, position - 1 equals contentList.size, the index after the last
                // item. For example, with 3 items the footer is at position 4 and passes 3. The
                // codes are 103 for image, 101 for text and 102 for subhead, the same codes
                // changeContent uses for each tag.
                itemCallback.bottomAdd(103, position - 1)
            }
            holder.containerView.add_txt_iv.setOnClickListener {
                itemCallback.bottomAdd(101, position - 1)
            }
            holder.containerView.add_sub_iv.setOnClickListener {
                itemCallback.bottomAdd(102, position - 1)
            }
        } else {
            val content = data.contentList[position - 1]
            when (content.tag) {
                "p" -> {
                    // The strip is hidden and recorded in addView so that moveFinish can show it
                    // again after the gesture.
                    holder.containerView.txt_content_tv.setOnLongClickListener {
                        holder.containerView.txt_add_item_cl.visibility = View.INVISIBLE
                        // A color of 0 is transparent; moveFinish sets the background back to
                        // background_gray2.
                        holder.containerView.txt_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.txt_add_item_cl
                        return@setOnLongClickListener true
                    }
                    holder.containerView.txt_delete_iv.setOnClickListener {
                        // The index is captured when the row is bound, so it is only correct until
                        // the row is rebound; moveFinish's notifyDataSetChanged rebinds every row
                        // after a drag.
                        itemCallback.deleteItem(position - 1)
                    }
                    // Any touch event on the handle starts the drag at once, and returning true
                    // consumes the event.
                    holder.containerView.txt_sliding_iv.setOnTouchListener { v, event ->
                        holder.containerView.txt_add_item_cl.visibility = View.INVISIBLE
                        holder.containerView.txt_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.txt_add_item_cl
                        startListener.onStartDrag(holder)
                        return@setOnTouchListener true
                    }
                    holder.containerView.txt_content_tv.text = content.content
                    holder.containerView.txt_content_tv.setOnClickListener {
                        itemCallback.changeContent(101, position - 1)
                    }
                    // The strip is made visible on every bind, which undoes a hide left over from
                    // an earlier use of this recycled view.
                    holder.containerView.txt_add_item_cl.visibility = View.VISIBLE
                    holder.containerView.txt_add_item_iv.setOnClickListener {
                        // Opening a row's add popup hides the footer popup, so at most these two
                        // popups are not shown together.
                        itemCallback.showAddPop(holder.containerView.txt_add_item_iv, position - 1)
                        footPopView?.visibility = View.INVISIBLE
                    }
                }
                "img" -> {
                    holder.containerView.img_content_iv.setOnLongClickListener {
                        holder.containerView.img_add_item_cl.visibility = View.INVISIBLE
                        holder.containerView.img_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.img_add_item_cl
                        return@setOnLongClickListener true
                    }
                    // As with text rows, deletion is left to the listener, using the index from
                    // bind time.
                    holder.containerView.img_delete_iv.setOnClickListener {
                        itemCallback.deleteItem(position - 1)
                    }
                    // Image rows start the drag first and then hide the strip, the reverse of the
                    // text row's order.
                    holder.containerView.img_sliding_iv.setOnTouchListener { _, _ ->
                        startListener.onStartDrag(holder)
                        holder.containerView.img_add_item_cl.visibility = View.INVISIBLE
                        holder.containerView.img_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.img_add_item_cl
                        return@setOnTouchListener true
                    }
                    holder.containerView.img_content_iv.load(content.content)
                    holder.containerView.img_content_iv.setOnClickListener {
                        itemCallback.changeContent(103, position - 1)
                    }
                    holder.containerView.img_add_item_cl.visibility = View.VISIBLE
                    holder.containerView.img_add_item_iv.setOnClickListener {
                        itemCallback.showAddPop(holder.containerView.img_add_item_iv, position - 1)
                        footPopView?.visibility = View.INVISIBLE
                    }
                }
                else -> {
                    // Subhead rows use the same long-press, delete, drag and add wiring as text
                    // rows, but with code 102.
                    holder.containerView.subhead_content_tv.setOnLongClickListener {
                        holder.containerView.subhead_add_item_cl.visibility = View.INVISIBLE
                        holder.containerView.subhead_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.subhead_add_item_cl
                        return@setOnLongClickListener true
                    }
                    holder.containerView.subhead_delete_iv.setOnClickListener {
                        itemCallback.deleteItem(position - 1)
                    }
                    holder.containerView.subhead_sliding_iv.setOnTouchListener { _, _ ->
                        startListener.onStartDrag(holder)
                        holder.containerView.subhead_add_item_cl.visibility = View.INVISIBLE
                        holder.containerView.subhead_add_item_cl.setBackgroundColor(0)
                        addView = holder.containerView.subhead_add_item_cl
                        return@setOnTouchListener true
                    }
                    holder.containerView.subhead_content_tv.text = content.content
                    holder.containerView.subhead_content_tv.setOnClickListener {
                        itemCallback.changeContent(102, position - 1)
                    }
                    // Bold is set on every bind, since only the bold face sets subheads apart from
                    // text rows here.
                    holder.containerView.subhead_content_tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.containerView.subhead_add_item_cl.visibility = View.VISIBLE
                    holder.containerView.subhead_add_item_iv.setOnClickListener {
                        itemCallback.showAddPop(holder.containerView.subhead_add_item_iv, position - 1)
                        footPopView?.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Adapter positions are one more than contentList indices; for example, moving from 2 to 3
        // swaps contentList[1] and contentList[2]. Both positions must be content rows.
        Collections.swap(data.contentList, fromPosition - 1, toPosition - 1)
        // Swapping and notifying on each move keeps the list and the displayed order in step while
        // the drag runs.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemDismiss(position: Int) {
        // Only the backing list is changed here, using the same offset of one from adapter
        // position.
        data.contentList.removeAt(position - 1)
    }

    override fun moveFinish() {
        addView?.visibility = View.VISIBLE
        // The color is resolved through the strip's own context, so nothing happens if no strip
        // was recorded.
        addView?.context?.let { addView?.setBackgroundColor(ContextCompat.getColor(it, R.color.background_gray2)) }
        // A full rebind refreshes the positions captured by every row's listeners after the order
        // has changed.
        notifyDataSetChanged()
    }

    // Every position passed to these callbacks is a contentList index, not an adapter position.
    // addType and changeType use 101 for text, 102 for subhead and 103 for image.
    interface ItemClickListener {
        fun bottomAdd(addType: Int, position: Int)
        fun editBigTitle(content: String)
        fun changeCoverPic()
        fun deleteItem(position: Int)
        fun changeContent(changeType: Int, position: Int)
        fun showAddPop(view: View, position: Int)
    }

    // This shows the footer popup only while the list is at its bottom, and hides it otherwise.
    override fun isBottom(atBottom: Boolean) {
        if (atBottom) {
            footPopView?.visibility = View.VISIBLE
        } else {
            footPopView?.visibility = View.INVISIBLE
        }
    }
}
