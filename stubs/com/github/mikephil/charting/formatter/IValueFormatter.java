// Stand-in for com.github.mikephil.charting.formatter.IValueFormatter (MPAndroidChart, not served):
// turns a data point's value into the label drawn beside it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
