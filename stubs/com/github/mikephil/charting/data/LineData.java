// Stand-in for com.github.mikephil.charting.data.LineData (MPAndroidChart, not served): the data
// sets a LineChart shows, and their x and y extent.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        if (dataSet != null) dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** Sets the formatter of every data set added so far. */
    public void setValueFormatter(IValueFormatter formatter) {
        for (LineDataSet set : dataSets) set.setValueFormatter(formatter);
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) for (Entry e : set.getValues()) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) for (Entry e : set.getValues()) max = Math.max(max, e.getX());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) for (Entry e : set.getValues()) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) for (Entry e : set.getValues()) max = Math.max(max, e.getY());
        return max;
    }
}
