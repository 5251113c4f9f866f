// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart, not served):
// the chart's drawing area, handed to value formatters as in the real library.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
