/*
 * Shows date and time picker dialogs and hands the chosen value back as a string. Each method
 * seeds a fresh Calendar by parsing the incoming string, and keeps the current moment if parsing
 * fails. Results reach the caller through lambdas or through an OnDateSelectListener.
 */
package com.vallero.tiancheng_utils.utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DatePickerUtil {
    /**
     * Opens a DatePickerDialog seeded from a yyyy-MM-dd string, optionally bounded by earliestDate
     * and latestDate, and returns the picked day in the same format.
     */
    fun createDatePicker(
        context: Context,
        dateSelected: String,
        earliestDate: Date?,
        latestDate: Date?,
        onDateSelect: (String) -> Unit,
        onDateSelectCancel: (Unit) -> Unit,
    ) {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            // The let skips the assignment on a null result, so the calendar stays at the current
            // time, just as it does after a ParseException.
            format.parse(dateSelected)?.let { calendar.time = it }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The callback reuses the seeded calendar. Calendar and DatePicker months are both
        // zero-based, so March arrives as 2 and is formatted back as 03.
        val datePickerDialog =
            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                calendar.set(year, month, dayOfMonth)
                onDateSelect(format.format(calendar.time))
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val datePicker = datePickerDialog.datePicker
        datePicker.run {
            // Each bound is applied only when it is given; a null leaves the picker's default
            // range on that side.
            earliestDate?.let {
                minDate = earliestDate.time
            }
            latestDate?.let {
                maxDate = latestDate.time
            }
        }

        datePickerDialog.setCanceledOnTouchOutside(true)
        datePickerDialog.show()
        // Registered after show(), but it still takes effect because a cancel only comes from
        // later user input, such as back or an outside touch.
        datePickerDialog.setOnCancelListener {
            onDateSelectCancel(Unit)
        }
    }

    /**
     * Builds an AlertDialog around a DatePicker with its calendar view hidden, and reports the
     * yyyy-MM-dd result through the listener.
     */
    fun createDatePickerDialog(
        context: Context,
        dateSelected: String,
        onDateSelectListener: OnDateSelectListener
    ) {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            calendar.time = format.parse(dateSelected)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // setCancelable(false) below means back and outside touches do nothing, so the dialog ends
        // only through its two buttons, each calling one listener method.
        val builder = AlertDialog.Builder(context)
        val datePicker = DatePicker(context)
        datePicker.calendarViewShown = false
        // The change listener is empty because the picker's values are read only when the positive
        // button is pressed.
        datePicker.init(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { _, _, _, _ -> }
        builder.setView(datePicker)
        builder.setTitle("时间选择器").setView(datePicker)
            .setPositiveButton("确定") { dialog, which ->
                val year: Int = datePicker.year
                val month: Int = datePicker.month
                val day: Int = datePicker.dayOfMonth

                calendar[year, month] = day
                val date: String = format.format(calendar.time)
                onDateSelectListener.onSelect(date)
            }
            .setNegativeButton("取消") { dialog, which ->
                onDateSelectListener.onCancel()
            }
            .setCancelable(false).show()
    }

    /**
     * 时间选择器
     */
    interface OnDateSelectListener {
        /**
         * 确定选择
         */
        fun onSelect(date: String)

        /**
         * 取消选择
         */
        fun onCancel()
    }

    /**
     * Same flow for a 24-hour TimePicker seeded from an HH:mm string; a parse failure seeds the
     * current hour and minute instead.
     */
    fun createTimePickerDialog(
        context: Context,
        dateSelected: String,
        onDateSelectListener: OnDateSelectListener
    ) {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        try {
            calendar.time = format.parse(dateSelected)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val builder = AlertDialog.Builder(context)
        val timePicker = TimePicker(context)
        timePicker.setIs24HourView(true)
        timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = calendar.get(Calendar.MINUTE)
        builder.setTitle("时间选择器").setView(timePicker)
            .setPositiveButton("确定") { dialog, which ->
                val hour: Int = timePicker.currentHour
                val minute: Int = timePicker.currentMinute
                // Joins the numbers without zero padding, so 9 and 5 give 9:5 rather than the
                // HH:mm form that was parsed.
                val date = "$hour:$minute"
                onDateSelectListener.onSelect(date)
            }
            .setNegativeButton("取消") { dialog, which ->
                onDateSelectListener.onCancel()
            }
            .setCancelable(false).show()
    }
}
