/*
 * Shows page-view statistics. initData starts two independent requests: one for per-day counts in
 * a month, drawn as a line chart, and one for totals per channel, written into text views.
 * initLineChart sets the chart's static look. showLineChart then adds one data set per series and
 * labels each x position from the response's xAxisData list. reloadData repeats both requests, and
 * a channel count of -1 is shown as not available.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.gson.Gson
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MonthPageView
import com.dorromex.qiyeforandroid.main.modle.PageView

import okhttp3.FormBody

class InformationActivity : BaseActivity<BasePresenter>() {
    /**
     * Holds the last totals response. It is set only by requestTotalBrowse, and stays null until
     * that request succeeds with data.
     */
    private var pageView: PageView? = null

    override fun getLayoutId(): Int = R.layout.activity_information

    override fun initData() {
        requestMonthBrowse()
        requestTotalBrowse()
    }

    override fun initListeners() {
    }

    override fun initView() {
        setTitleBarText(getString(R.string.page_view_info))
        initLineChart()
    }

    override fun handleClick(v: View) {
    }

    /**
     * Only the chart's appearance is set here, not its data. The description is hidden, the legend
     * sits below the chart at the left in one row, and the x axis is at the bottom. Both visible
     * axes start at 0, the right axis is hidden, and no grid is drawn.
     */
    private fun initLineChart() {
        val description = Description()
        description.textColor = ContextCompat.getColor(this, R.color.default_white)
        description.isEnabled = false
        findViewById<LineChart>(R.id.line_chart).description = description
        val legend = findViewById<LineChart>(R.id.line_chart).legend
        legend.form = Legend.LegendForm.CIRCLE
        legend.textSize = 12f
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        val xAxis = findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.setDrawLabels(true)
        // A granularity of 1 keeps x labels on whole numbers, matching the list indices used as x
        // values in showLineChart.
        xAxis.granularity = 1f
        xAxis.axisMinimum = 0f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        val axisRight = findViewById<LineChart>(R.id.line_chart).axisRight
        val axisLeft = findViewById<LineChart>(R.id.line_chart).axisLeft
        axisLeft.axisMinimum = 0f
        axisLeft.granularity = 1f
        axisRight.isEnabled = false
        findViewById<LineChart>(R.id.line_chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.line_chart).setDrawBorders(false)
        xAxis.setDrawGridLines(false)
        axisRight.setDrawGridLines(false)
        axisLeft.setDrawGridLines(false)
    }

    /**
     * Posts an empty form with the stored user's token, which is null when there is no user. A
     * response whose data is null leaves the chart unchanged.
     */
    private fun requestMonthBrowse() {
        val user = DataUtils.getUserData()
        http {
            url = "https://api.example/browse/browseDayOfMonthState"
            token = user?.token
            parameterBody = FormBody.Builder().build()
            success = { json ->
                val requestBean = Gson().fromJson<RequestBean<MonthPageView>>(json, MonthBrowseTypeToken().type)
                requestBean.data?.run {
                    showLineChart(this)
                }
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    /**
     * Each series becomes one LineDataSet. An entry's x is the count's position in series.data and
     * its y is the count. For example, a second series with data [3, 5] gives entries (0, 3) and
     * (1, 5), drawn in blue. The first five series get fixed colors by index, and any later ones
     * are white.
     */
    private fun showLineChart(monthPageView: MonthPageView) {
        val lineData = LineData()
        monthPageView.series?.forEachIndexed { index, series ->
            val values = ArrayList<Entry>()
            series.data?.forEachIndexed { position, count ->
                values.add(Entry(position.toFloat(), count.toFloat()))
            }
            val data = LineDataSet(values, series.name)
            when (index) {
                // apply runs on the resolved color int, so the circles take the same color as the
                // line. The int is also what gets assigned to data.color.
                0 -> data.color = ContextCompat.getColor(this, R.color.red).apply {
                    data.setCircleColor(this)
                }
                1 -> data.color = ContextCompat.getColor(this, R.color.blue).apply {
                    data.setCircleColor(this)
                }
                2 -> data.color = ContextCompat.getColor(this, R.color.gray).apply {
                    data.setCircleColor(this)
                }
                3 -> data.color = ContextCompat.getColor(this, R.color.default_green).apply {
                    data.setCircleColor(this)
                }
                4 -> data.color = ContextCompat.getColor(this, R.color.yellow).apply {
                    data.setCircleColor(this)
                }
                else -> data.color = Color.WHITE.apply {
                    data.setCircleColor(this)
                }
            }

            data.lineWidth = 2f
            data.mode = LineDataSet.Mode.CUBIC_BEZIER
            data.valueTextSize = 14f
            data.valueTextColor = ContextCompat.getColor(this, R.color.black)
            lineData.addDataSet(data)
        }

        findViewById<LineChart>(R.id.line_chart)!!.data = lineData
        // At most 7 x positions are visible at once. The view then scrolls to the last label so
        // the latest days show first. xAxisData must not be null here, or the !! throws.
        findViewById<LineChart>(R.id.line_chart)!!.setVisibleXRangeMaximum(7f)
        findViewById<LineChart>(R.id.line_chart)!!.moveViewToX(monthPageView.xAxisData!!.size.toFloat())

        val xAxis = findViewById<LineChart>(R.id.line_chart)!!.xAxis
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                // Maps an x position to its label by truncating it to an index. With 31 labels,
                // 30.0 gives xAxisData[30], while 31.0 or a negative value gives an empty label.
                return if (value >= 0 && value < monthPageView.xAxisData!!.size)
                    monthPageView.xAxisData!![value.toInt()]
                else ""
            }
        }
        lineData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int,
                                           viewPortHandler: ViewPortHandler): String {
                println(value)
                println(dataSetIndex)
                // Point labels show y cut down to an integer, so 12.0 prints as "12".
                return entry.y.toInt().toString()
            }
        })

        findViewById<LineChart>(R.id.line_chart)!!.invalidate()

    }

    /**
     * Uses the same empty form and token as the monthly request. It parses the totals, shows the
     * overall total as a plain number, and passes each of the four channel counts through
     * setTextNum.
     */
    private fun requestTotalBrowse() {
        val user = DataUtils.getUserData()
        http {
            url = "https://api.example/browse/browseState"
            token = user?.token
            parameterBody = FormBody.Builder().build()
            success = {
                val requestBean = Gson().fromJson<RequestBean<PageView>>(it, TotalBrowseTypeToken().type)
                pageView = requestBean.data
                pageView?.run {
                    findViewById<TextView>(R.id.gross_tv)!!.text = total.toString()
                    setTextNum(findViewById<TextView>(R.id.web_page_view_num), pc)
                    setTextNum(findViewById<TextView>(R.id.mobile_page_view_num), wap)
                    setTextNum(findViewById<TextView>(R.id.mp_page_view_num), mp)
                    setTextNum(findViewById<TextView>(R.id.app_page_view_num), app)
                }
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    /**
     * Repeats both requests. Each success replaces the chart data or the text values with the
     * fresh response.
     */
    fun reloadData() {
        requestMonthBrowse()
        requestTotalBrowse()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A count of -1 is treated as unavailable: the text turns gray and shows the not_available
     * string. Any other value is shown as its number.
     */
    private fun setTextNum(textView: TextView, num: Int) {
        if (num == -1) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base_gray))
            textView.text = getString(R.string.not_available)
        } else {
            textView.text = num.toString()
        }
    }
}
