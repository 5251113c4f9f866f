package com.vallero.tiancheng_utils.common

import android.support.v7.widget.RecyclerView

/**
 * Lets a view holder ask its owner to begin dragging it.
 */
interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.

     * @param viewHolder The holder of the view to drag.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
