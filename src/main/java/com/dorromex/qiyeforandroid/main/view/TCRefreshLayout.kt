/*
 * Pull-to-refresh layout whose spinner color is set to default_blue; the two-argument constructor
 * suits inflation from XML layouts.
 */
package com.dorromex.qiyeforandroid.main.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

import com.dorromex.qiyeforandroid.R

class TCRefreshLayout(context: Context, attrs: AttributeSet?): SwipeRefreshLayout(context, attrs) {
    init {
        setColorSchemeColors(ContextCompat.getColor(context, R.color.default_blue))
    }
}
