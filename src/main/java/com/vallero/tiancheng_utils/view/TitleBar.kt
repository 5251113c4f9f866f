package com.vallero.tiancheng_utils.view

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.vallero.tiancheng_utils.R
import com.vallero.tiancheng_utils.utils.dp2px

/**
 * The bar above a screen: a left action (back by default), the title in the middle and a right
 * action, each of which may be text, an icon or both.
 */
class TitleBar(context: Context) : FrameLayout(context) {

    private val leftTv = actionView(Gravity.START or Gravity.CENTER_VERTICAL)
    private val titleTv = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTextColor(ContextCompat.getColor(context, R.color.text_color))
        setSingleLine()
        addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
    private val rightTv = actionView(Gravity.END or Gravity.CENTER_VERTICAL)

    val leftText: String get() = leftTv.text.toString()

    val rightText: String get() = rightTv.text.toString()

    init {
        setBackgroundColor(Color.WHITE)
        minimumHeight = 48.dp2px(context)
    }

    private fun actionView(gravity: Int) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTextColor(ContextCompat.getColor(context, R.color.text_color))
        this.gravity = Gravity.CENTER_VERTICAL
        compoundDrawablePadding = 4.dp2px(context)
        val padding = 12.dp2px(context)
        setPadding(padding, 0, padding, 0)
        this@TitleBar.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, 48.dp2px(context), gravity))
    }

    fun useElevation() {
        elevation = 2.dp2px(context).toFloat()
    }

    fun setTitleBarText(text: String?) {
        titleTv.text = text
    }

    fun setTitleBarColor(@ColorInt color: Int) = titleTv.setTextColor(color)

    fun setTitleBarRightColor(@ColorInt color: Int) = rightTv.setTextColor(color)

    fun setLeftDrawable(resId: Int) = setLeftTextAndIcon(leftText, resId, true)

    fun setRightDrawable(resId: Int) = setRightTextAndIcon(rightText, resId, true)

    fun setLeftText(text: String) {
        leftTv.text = text
    }

    fun setRightText(text: String) {
        rightTv.text = text
    }

    fun setLeftTextAndIcon(text: String, iconResId: Int, showIcon: Boolean) {
        leftTv.text = text
        leftTv.setCompoundDrawablesWithIntrinsicBounds(if (showIcon) iconResId else 0, 0, 0, 0)
    }

    fun setRightTextAndIcon(text: String, iconResId: Int, showIcon: Boolean) {
        rightTv.text = text
        rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (showIcon) iconResId else 0, 0)
    }

    fun setLeftVisibility(visibility: Int) {
        leftTv.visibility = visibility
    }

    fun setRightVisibility(visibility: Int) {
        rightTv.visibility = visibility
    }

    fun setTitleBarLeftClick(click: () -> Unit) = leftTv.setOnClickListener { click() }

    fun setTitleBarRightClick(click: () -> Unit) = rightTv.setOnClickListener { click() }

    fun setTitleBarTitleClick(click: () -> Unit) = titleTv.setOnClickListener { click() }
}
