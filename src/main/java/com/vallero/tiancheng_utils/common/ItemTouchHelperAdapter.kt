/*
 * Adapter callbacks for item moves, dismissals and the end of a move.
 */
package com.vallero.tiancheng_utils.common

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
    fun moveFinish()
}
