/*
 * Shows a clickable row that opens a bottom dialog for choosing a transaction type filter. A tap
 * on the row checks the radio button for the stored type, then shows the dialog. Checking a
 * different button stores its type code, updates the row label, closes the dialog and hands the
 * code to the listener. The dialog is built once in init and reused, and type is the state shared
 * by both handlers.
 */
package com.dorromex.qiyeforandroid.main.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.dorromex.qiyeforandroid.R

import kotlin.jvm.JvmOverloads

@SuppressLint("InflateParams")
class BottomSelectDialogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Set through setOnSelectListener; while it is null, choices still update type and the label.
     */
    private var select: ((type: String) -> Unit)? = null
    private var type = "0"
    init {
        // Attached to this layout, so type_name_tv is found among this view's children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_bottom_select, this, true)
        val dialog = Dialog(context,R.style.ActionSheetDialogStyle)
        // Anchors the dialog window to the bottom edge at full width with no padding.
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = dialog.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.y = 0
        dialog.window?.attributes = lp
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_select, null, false)
        dialog.setContentView(contentView)
        // The group itself is passed to setDefault, and its findViewById call returns the group
        // because the ids match.
        setOnClickListener { setDefault(type, contentView.findViewById<RadioGroup>(R.id.select_rg));dialog.show() }
        // The listener only fires when the checked button changes, so tapping the already checked
        // option leaves the dialog open and calls no listener.
        contentView.findViewById<RadioGroup>(R.id.select_rg).setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
                // An id that matches none of the three buttons leaves type and the label as they
                // were, but the dialog still closes and the old type is passed on.
                when(checkedId){
                    contentView.findViewById<RadioButton>(R.id.all_tv).id -> {
                        type = "ALL"
                        view.findViewById<TextView>(R.id.type_name_tv).text = context.getString(R.string.all_transaction_type)
                    }
                    contentView.findViewById<RadioButton>(R.id.withdraw_deposit_tv).id -> {
                        type = "WITHDRAWAL"
                        view.findViewById<TextView>(R.id.type_name_tv).text = context.getString(R.string.withdraw_deposit_history)
                    }
                    contentView.findViewById<RadioButton>(R.id.recorded_tv).id -> {
                        type = "IN_COIN"
                        view.findViewById<TextView>(R.id.type_name_tv).text = context.getString(R.string.recorded_history)
                    }
                }
                dialog.dismiss()
                select?.invoke(type)
            }
        })
        contentView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener { dialog.dismiss() }
    }

    fun setOnSelectListener(select: (type: String) -> Unit){
        this.select = select
    }

    // Checks the radio button matching the current type before the dialog is shown
    private fun setDefault(type: String, view: View){
        when(type){
            "" -> view.findViewById<RadioGroup>(R.id.select_rg).check(view.findViewById<RadioButton>(R.id.all_tv).id)
            "WITHDRAWAL" -> view.findViewById<RadioGroup>(R.id.select_rg).check(view.findViewById<RadioButton>(R.id.withdraw_deposit_tv).id)
            "IN_COIN" -> view.findViewById<RadioGroup>(R.id.select_rg).check(view.findViewById<RadioButton>(R.id.recorded_tv).id)
        }
    }
}
