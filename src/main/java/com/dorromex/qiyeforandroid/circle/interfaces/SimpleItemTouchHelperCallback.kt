package com.dorromex.qiyeforandroid.circle.interfaces

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.vallero.tiancheng_utils.common.ItemTouchHelperAdapter

/**
 * 列表拖动排序回调: a drag moves the row through onItemMove, a swipe reaches onItemDismiss, and
 * the end of a drag calls moveFinish. The first row (header) and the last row (footer) neither
 * move nor take a dragged row's place.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    // Rows are deleted through a confirm dialog, not by swiping.
    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (isHeadOrFoot(recyclerView, viewHolder.adapterPosition)) {
            makeMovementFlags(0, 0)
        } else {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (isHeadOrFoot(recyclerView, viewHolder.adapterPosition) || isHeadOrFoot(recyclerView, target.adapterPosition)) {
            return false
        }
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // moveFinish rebinds the whole list, which must not happen during a layout pass.
        recyclerView.post { adapter.moveFinish() }
    }

    private fun isHeadOrFoot(recyclerView: RecyclerView, position: Int): Boolean {
        val count = recyclerView.adapter?.itemCount ?: 0
        return position <= 0 || position >= count - 1
    }
}
