package com.dorromex.qiyeforandroid.circle.interfaces

/**
 * 列表滑动回调方法
 */
 interface ScrollBottomCallback {
    /**
     * atBottom reports whether the list has reached its bottom.
     */
    fun isBottom(atBottom: Boolean)
}
