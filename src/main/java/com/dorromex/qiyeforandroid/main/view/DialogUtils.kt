/*
 * Builds and shows the app's custom dialogs: a bottom share sheet, a confirm prompt, a service
 * payment sheet, a paged second-level comment list and a platform alert. Each function inflates a
 * layout, wires its buttons to caller lambdas, shapes the dialog window and shows it, and most
 * return the Dialog so the caller can dismiss it later. The object keeps no state between calls;
 * the selected payment and amount live only in local variables captured by that dialog's
 * listeners.
 */
package com.dorromex.qiyeforandroid.main.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.SecondCommentAdapter
import com.dorromex.qiyeforandroid.main.modle.PaymentModeEntity
import com.dorromex.qiyeforandroid.main.modle.SecondComment
import com.dorromex.qiyeforandroid.main.modle.ServiceEntity
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * @description : 封装的对话框工具类
 */

object DialogUtils {
    /**
     * Share sheet pinned to the bottom at full width, where each row hands the caller a
     * SHARE_MEDIA value; the rows only report the choice and leave dismissing to the caller.
     */
    @SuppressLint("InflateParams")
    fun shareBottomDialog(context: Context, onClick: (SHARE_MEDIA) -> Unit): Dialog {
        val dialog = Dialog(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null, false)
        val sinaLl = dialogView.findViewById<LinearLayout>(R.id.sina_ll)
        sinaLl.setOnClickListener { onClick(SHARE_MEDIA.SINA) }
        val wechatLl = dialogView.findViewById<LinearLayout>(R.id.wechat_ll)
        wechatLl.setOnClickListener { onClick(SHARE_MEDIA.WEIXIN) }
        val momentsLl = dialogView.findViewById<LinearLayout>(R.id.moments_ll)
        momentsLl.setOnClickListener { onClick(SHARE_MEDIA.WEIXIN_CIRCLE) }
        val qqLl = dialogView.findViewById<LinearLayout>(R.id.qq_ll)
        qqLl.setOnClickListener { onClick(SHARE_MEDIA.QQ) }
        val qzoneLl = dialogView.findViewById<LinearLayout>(R.id.qzone_ll)
        qzoneLl.setOnClickListener { onClick(SHARE_MEDIA.QZONE) }
        val copyUrlLl = dialogView.findViewById<LinearLayout>(R.id.copy_url_ll)
        copyUrlLl.setOnClickListener { onClick(SHARE_MEDIA.LINE) }
        val cancelTv = dialogView.findViewById<TextView>(R.id.cancel_tv)
        cancelTv.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(dialogView)

        // Width, background and animation go on the window after setContentView, so the sheet
        // spans the screen and slides in with the custom popup style.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.setWindowAnimations(R.style.Animation_CustomPopup)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Shows only for an Activity that is not finishing: any other Context yields null, and
        // null == false is false, so the dialog is returned without being shown.
        if ((context as? Activity)?.isFinishing == false) dialog.show()
        return dialog
    }

    /**
     * Two-button confirm prompt: confirm runs the caller's block with Unit as receiver, while
     * cancel only dismisses.
     */
    @SuppressLint("InflateParams")
    fun showDialog(context: Context,
                   title: String?,
                   content: String? = "",
                   positive: String = context.getString(R.string.confirm),
                   confirm: Unit.() -> Unit
    ): Dialog {
        val dialog = Dialog(context)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_layout, null, false)
        dialog.setContentView(view)
        // Touches outside are ignored, but the back key still cancels because setCancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        val dialogWindow: Window? = dialog.window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        // Width is widened through the window's attributes, which must be reassigned to take
        // effect.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow?.attributes = lp
        view.findViewById<TextView>(R.id.title_tv).text = title
        view.findViewById<TextView>(R.id.confirm_tv).text = positive
        view.findViewById<TextView>(R.id.content_tv).text = content
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        // The caller's block runs before dismiss, so it still sees the dialog open.
        view.findViewById<TextView>(R.id.confirm_tv).setOnClickListener { confirm(Unit); dialog.dismiss() }
        dialog.show()
        return dialog
    }

    /**
     * Payment sheet letting the user pick a buying period of 1 to 5 and a payment channel, then
     * hands the choice to confirm as a PaymentModeEntity receiver.
     */
    @SuppressLint("InflateParams")
    fun showPayDialog(context: Context, entity: ServiceEntity, confirm: PaymentModeEntity.() -> Unit) {
        // Default channel when the radio group is never touched.
        var payment = "ALIPAY"
        // The first proList entry seeds the shown prices and period; an empty proList throws here
        // before any dialog appears.
        val list = entity.proList[0]
        val dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setCanceledOnTouchOutside(false)
        // Zero padding on the decor view plus WRAP_CONTENT sizing lets the layout define the
        // sheet's full size.
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = dialog.window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = lp
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null, false)
        view.findViewById<TextView>(R.id.old_price_tv).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        view.findViewById<TextView>(R.id.service_name_tv).text = entity.proName
        view.findViewById<TextView>(R.id.old_price_tv).text = list.originPrice.toString()
        view.findViewById<TextView>(R.id.discount_price_tv).text = list.price.toString()
        view.findViewById<TextView>(R.id.time_amount_tv).text = list.buyPeriod.toString()
        // The period count is read back from the text just set, so it starts at the first entry's
        // buyPeriod.
        var amount = Integer.parseInt(view.findViewById<TextView>(R.id.time_amount_tv).text.toString())
        // 关闭
        view.findViewById<ImageView>(R.id.close_iv).setOnClickListener { dialog.dismiss() }
        // 减按钮
        view.findViewById<ImageView>(R.id.minus_iv).setOnClickListener {
            // Lower bound 1: from 3 the count drops to 2 and the price shows the entry whose
            // buyPeriod is 2.
            if (amount > 1) {
                view.findViewById<TextView>(R.id.time_amount_tv).text = (--amount).toString()
                entity.proList.find { it.buyPeriod == amount }.let {
                    view.findViewById<TextView>(R.id.discount_price_tv).text = it?.price.toString()
                }
            } else showToast("最少购买1年")
        }
        // 加按钮
        view.findViewById<ImageView>(R.id.add_iv).setOnClickListener {
            // Upper bound 5: from 4 the count rises to 5, and a further tap only shows the toast.
            if (amount < 5) {
                view.findViewById<TextView>(R.id.time_amount_tv).text = (++amount).toString()
                entity.proList.find { it.buyPeriod == amount }.let {
                    view.findViewById<TextView>(R.id.discount_price_tv).text = it?.price.toString()
                }
            } else showToast("最多购买5年")
        }
        // 支付方式选择
        view.findViewById<RadioGroup>(R.id.payment_mode_rg).setOnCheckedChangeListener { _, checkedId ->
            payment = when (checkedId) {
                // A checked id matching neither button keeps the previous channel.
                view.findViewById<RadioButton>(R.id.alipay_rb).id -> "ALIPAY"
                view.findViewById<RadioButton>(R.id.wechat_pay_rb).id -> "WXPAY"
                else -> payment
            }
        }
        // 提交订单
        view.findViewById<Button>(R.id.commit_order_bt).setOnClickListener {
            // Sends the current count and channel with the service's proId, then closes the sheet.
            confirm(PaymentModeEntity(entity.proId, amount, payment))
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * 展示所有二级评论
     */
    @SuppressLint("InflateParams")
    fun showAllComment(context: Context, callbacks: SecondCommentAdapter.SecondCommentCallback,
                       data: SecondComment, loadMore: AutoRecyclerView.() -> Unit): Dialog {
        // Bottom sheet listing all second-level comments of one comment, with paging driven by the
        // caller.
        val dialog = Dialog(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_second_comment, null, false)
        // Vertical list whose adapter is built from the given SecondComment and callbacks.
        dialogView.findViewById<AutoRecyclerView>(R.id.second_comment_arv).layoutManager = LinearLayoutManager(context)
        dialogView.findViewById<AutoRecyclerView>(R.id.second_comment_arv).adapter = SecondCommentAdapter(data, callbacks)
        val decoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        // The divider uses line_shape when that drawable resolves, otherwise the decoration's
        // default.
        ContextCompat.getDrawable(context, R.drawable.line_shape)?.let { decoration.setDrawable(it) }
        dialogView.findViewById<AutoRecyclerView>(R.id.second_comment_arv).addItemDecoration(decoration)
        // On load more, the list itself is passed as receiver so the caller can append rows or end
        // paging on it.
        dialogView.findViewById<AutoRecyclerView>(R.id.second_comment_arv).setOnLoadMoreListener {
            loadMore(dialogView.findViewById<AutoRecyclerView>(R.id.second_comment_arv))
        }
        dialog.setContentView(dialogView)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.setWindowAnimations(R.style.Animation_CustomPopup)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()

        // Gravity is set after show, so the sheet is placed at the bottom of an already visible
        // window.
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    /**
     * Platform-styled alert with cancel and confirm buttons, built through the support
     * AlertDialog.Builder and not returned.
     */
    fun showNativeDialog(context: Context, content: String?, title: String?, negativeClickListener: (Unit.() -> Unit)? = null,
                         positiveClickListener: Unit.() -> Unit) {
        val builder = AlertDialog.Builder(context)
        with(builder) {
            // With no negative listener the cancel button just closes the alert, since AlertDialog
            // buttons dismiss on click.
            setNegativeButton(R.string.cancel) { _, _ -> negativeClickListener?.invoke(Unit) }
            setPositiveButton(R.string.confirm) { _, _ -> positiveClickListener(Unit) }
            // A null message or title is simply not set, so the alert shows without that part.
            content?.let { setMessage(it) }
            title?.let { setTitle(it) }
            show()
        }
    }
}
