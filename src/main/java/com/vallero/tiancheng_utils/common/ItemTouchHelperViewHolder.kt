/*
 * View holder hooks for when an item becomes selected or cleared.
 */
package com.vallero.tiancheng_utils.common

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
