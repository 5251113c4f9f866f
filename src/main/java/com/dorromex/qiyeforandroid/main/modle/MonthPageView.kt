/*
 * Groups a month's chart data: legend and x-axis label lists plus a list of integer-valued series.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Description:ViewPage 月信息
 */
data class MonthPageView(
        var legendData: List<String>,
        var series: List<Series>,
        var xAxisData: List<String>
){
    /**
     * Each series pairs a name, type string and smoothing flag with its integer data points.
     */
    data class Series(
            var name: String,
            var smooth: Boolean,
            var type: String,
            var data: List<Int>
    )
}
