package com.vallero.tiancheng_utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import com.vallero.tiancheng_utils.R
import com.vallero.tiancheng_utils.utils.dp2px

/**
 * A RecyclerView that asks for the next page when its last item scrolls into view (while the
 * caller says there is one), and shows a text in place of an empty list.
 */
class AutoRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var onLoadMore: (() -> Unit)? = null
    private var nextPage = true
    private var loading = false
    private var header = false
    private var showEmpty = false
    private var emptyText = ""
    private var onEmptyClick: (() -> Unit)? = null
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.util_gray)
        textSize = 15.dp2px(context).toFloat()
        textAlign = Paint.Align.CENTER
    }

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = layoutManager as? LinearLayoutManager ?: return
                val count = adapter?.itemCount ?: 0
                if (nextPage && !loading && onLoadMore != null && count > 0
                    && manager.findLastVisibleItemPosition() >= count - 1) {
                    loading = true
                    onLoadMore?.invoke()
                }
            }
        })
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    /** Called when a page has arrived: whether the server has another one. */
    fun hasNextPage(hasNext: Boolean) {
        nextPage = hasNext
        loading = false
        invalidate()
    }

    /** The first item is a header, not a list entry. */
    fun hasHeaderView() {
        header = true
    }

    fun hasHeader() = header

    fun setEmptyView(show: Boolean, @StringRes textId: Int = R.string.no_data, onClick: (() -> Unit)? = null) {
        showEmpty = show
        emptyText = context.getString(textId)
        onEmptyClick = onClick
        invalidate()
    }

    private fun isEmpty() = showEmpty && (adapter?.itemCount ?: 0) <= (if (header) 1 else 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isEmpty()) {
            canvas.drawText(emptyText, width / 2f, height / 2f, emptyPaint)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (isEmpty() && onEmptyClick != null) {
            if (e.action == MotionEvent.ACTION_UP) onEmptyClick?.invoke()
            return true
        }
        return super.onTouchEvent(e)
    }
}
