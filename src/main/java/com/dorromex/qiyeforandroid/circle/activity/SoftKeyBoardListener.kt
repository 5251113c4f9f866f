/*
 * Detects the soft keyboard showing or hiding by watching how the visible height of the activity's
 * window changes on each layout pass. A global layout listener on the decor view is attached
 * during construction, so watching starts as soon as an instance exists. The first pass only
 * records a baseline height. Each later pass compares the new height with that baseline. A change
 * of more than 200 pixels reports the difference through keyBoardShow or keyBoardHide and becomes
 * the new baseline.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyBoardListener(val activity: Activity) {

    /**
     * 添加获取键盘高度监听
     */
    interface OnSoftKeyBoardChangeListener {
        /**
         * @param softKeyboardHeight 键盘高度
         */
        fun keyBoardHide(softKeyboardHeight: Int)

        /**
         * @param softKeyboardHeight 键盘高度
         */
        fun keyBoardShow(softKeyboardHeight: Int)

    }

    /**
     * While this is null, changes are still detected and the baseline still moves, but nobody is
     * told.
     */
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    fun setListener(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        val softKeyBoardListener = SoftKeyBoardListener(activity)
        softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener

    }


    /**
     * Zero means nothing has been measured yet; the first layout pass stores its height here and
     * returns without reporting.
     */
    private var rootViewVisibleHeight = 0//纪录根视图的显示高度
    private var rootView: View? = null

    init {

        /**
         * 布局的根视图
         */
        rootView = activity.window.decorView

        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val rect = Rect()
                //获取当前根视图在屏幕上显示的大小
                rootView?.getWindowVisibleDisplayFrame(rect)
                val visibleHeight = rect.height()
                println("" + visibleHeight)
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight
                    return
                }

                //根视图显示高度没有变化，可以不用看了。
                if (rootViewVisibleHeight == visibleHeight) {
                    return
                }

                //根视图显示高度变小。（键盘占用了一些高度，显示视图变小了）
                if (rootViewVisibleHeight - visibleHeight > 200) {

                    // Example: the baseline is 1920 and the visible height is 1100, so
                    // keyBoardShow(820) is called and 1100 becomes the baseline.
                    onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                    rootViewVisibleHeight = visibleHeight
                    return
                }

                //根视图显示高度变大。（键盘隐藏了，所以显示视图变大）
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    // Going from 1100 back to 1920 reports keyBoardHide(820). A change of 200 or
                    // less in either direction passes both checks and leaves the baseline
                    // unchanged.
                    onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                    rootViewVisibleHeight = visibleHeight
                    return
                }
            }
        })


    }

}
