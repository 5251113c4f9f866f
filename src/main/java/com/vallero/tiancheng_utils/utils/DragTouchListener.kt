/*
 * Lets the user drag a view inside a FrameLayout by rewriting its margins, and leaves taps to
 * other handlers. ACTION_DOWN records the starting pointer position and time in one-element arrays
 * supplied by the creator, so that state lives outside this listener. Each ACTION_MOVE shifts and
 * clamps the margins, then re-anchors the pointer. ACTION_UP decides whether the gesture counts as
 * a drag.
 */
package com.vallero.tiancheng_utils.utils

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Each array holds its value at index 0 and must have at least one element.
 */
internal class DragTouchListener(
    private val downRawX: IntArray,
    private val downRawY: IntArray,
    private val movedX: FloatArray,
    private val movedY: FloatArray,
    private val downX: FloatArray,
    private val downY: FloatArray,
    private val downTime: LongArray,
    private val container: FrameLayout
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                downRawX[0] = event.getRawX().toInt()
                downRawY[0] = event.getRawY().toInt()
                movedX[0] = 0.0f
                movedY[0] = 0.0f
                downX[0] = event.getX()
                downY[0] = event.getY()
                downTime[0] = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                // Consumes the up event only for a drag, meaning it was held over 200 ms and moved
                // more than 20 px in total on either axis; every other path falls through to
                // return false.
                if (System.currentTimeMillis() - downTime[0] > 200 && (movedX[0] > 20 || movedY[0] > 20)) {
                    return true
                }
                // 如果是单击事件由其他控件处理，返回 false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.getRawX().toInt() - downRawX[0]
                val dy = event.getRawY().toInt() - downRawY[0]
                // Adds, on each event, the pointer's distance from its down point in view
                // coordinates; this running total is what the up check compares with 20.
                movedX[0] += abs(event.getX() - downX[0])
                movedY[0] += abs(event.getY() - downY[0])
                // The cast requires the view's parent to be a FrameLayout; any other layout params
                // throw ClassCastException.
                val params = view.getLayoutParams() as FrameLayout.LayoutParams
                var left = params.leftMargin + dx
                var top = params.topMargin + dy
                var bottom = container.height - (top + view.height)
                var right = container.width - (left + view.width)
                // The clamps keep the view inside the container. For example, with container width
                // 1080, view width 200 and a new left of 950, right comes to -70, so right becomes
                // 0 and left 880.
                if (left < 0) {
                    left = 0
                    right = container.width - view.width
                }
                if (top < 0) {
                    top = 0
                    bottom = container.height - view.height
                }
                if (right < 0) {
                    right = 0
                    left = container.width - view.width
                }
                if (bottom < 0) {
                    bottom = 0
                    top = container.height - view.height
                }
                params.leftMargin = left
                params.topMargin = top
                params.bottomMargin = bottom
                params.rightMargin = right
                view.setLayoutParams(params)
                // Re-anchoring makes the next dx and dy the step since this event; without it,
                // each move would add the whole offset from the down point again.
                downRawX[0] = event.getRawX().toInt()
                downRawY[0] = event.getRawY().toInt()
                view.postInvalidate()
            }
            else -> {
                // 其他事件由其他控件处理
            }
        }
        return false
    }
}
