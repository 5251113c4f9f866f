/*
 * Shows one business card, either passed in as a parcelable extra or fetched from the server by
 * user id, and lets the card's owner open an editor. initData picks the source, and both paths end
 * in showCard. showCard fills the fixed fields and appends one inflated row to more_contact_way_ll
 * for each non-empty extra contact field. Returning from the editor with RESULT_OK redraws the
 * card cached in DataUtils.userData, so the container must be cleared first because showCard only
 * appends.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.BusinessCard
import kotlinx.android.synthetic.main.activity_business_card.*
import kotlinx.android.synthetic.main.layout_contact_way.view.*
import okhttp3.FormBody

class BusinessCardActivity : BaseActivity<BasePresenter>() {

    companion object {
        /**
         * Intent extra keys; when both are present, BUSINESS_CARD wins and no request is made.
         */
        const val USER_ID = "userId"
        const val BUSINESS_CARD = "business_card"
    }

    override fun initListeners() {
        setTitleBarRightClick {
            // The click handler is registered even when initData does not show the edit icon;
            // request code 101 must match the check in onActivityResult.
            startActivityForResult(Intent(this, EditBusinessCardActivity::class.java), 101)
        }
    }

    override fun initData() {
        setTitleBarText(getString(R.string.business_card))
        // A card passed in is shown at once; otherwise the card is loaded asynchronously by user
        // id, and the screen stays unfilled until the response arrives.
        if (intent.hasExtra(BUSINESS_CARD)) {
            val businessCard: BusinessCard = intent.getParcelableExtra(BUSINESS_CARD)
            // Only the owner of the card (or a card without owner) may edit it
            if (businessCard.userId == DataUtils.userData?.userId || businessCard.userId == null) {
                setTitleBarRightDrawable(R.drawable.ic_edit)
            }
            showCard(businessCard)
        } else {
            val userId = intent.getStringExtra(USER_ID)
            requestCard(userId)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCard(businessCard: BusinessCard) {

        // Falls back to the unset-nickname text when the name is null or empty.
        name_tv.text =
            if (businessCard.userName?.isNotEmpty() == true) businessCard.userName else getString(R.string.unset_nickname)
        position_tv.text = businessCard.firmPost
        company_name_tv.text = businessCard.firmName

        // Without an avatar URL the image view is left untouched; a URL that fails to load shows
        // the default header drawable, cropped to a circle.
        businessCard.userPic?.let {
            head_iv.load(
                it,
                isCircleCrop = true,
                holder = R.drawable.ic_header,
                error = R.drawable.ic_header
            )
        }
        if (!businessCard.weixinQr.isNullOrEmpty()) {
            qr_code_iv.visibility = View.VISIBLE
            qr_code_iv.load(businessCard.weixinQr)
        } else {
            // INVISIBLE rather than GONE keeps the QR code's space in the layout.
            qr_code_iv.visibility = View.INVISIBLE
        }
        // Municipalities: the province name would repeat the city, so show the city only
        val city: String = if ("北京市天津市上海市重庆市".contains(businessCard.provinceName ?: "")) {
            businessCard.cityName ?: ""
        } else {
            (businessCard.provinceName ?: "") + (businessCard.cityName ?: "")
        }
        city_tv.text = city
        phone_num_tv.text = businessCard.phone
        scope_service_tv.text = businessCard.serviceDesc

        // Rows are added in the order WeChat, QQ, email, address, each only when its value is
        // non-empty; inflating with attachToRoot false and then calling addView gives the row its
        // layout params from the container.
        if (!businessCard.weixinNo.isNullOrEmpty()) {
            val moreContactWayView = LayoutInflater.from(this).inflate(
                R.layout.layout_contact_way,
                more_contact_way_ll,
                false
            )
            moreContactWayView.contact_way_name_tv.text = "微信号:"
            moreContactWayView.contact_way_content_tv.text = businessCard.weixinNo
            more_contact_way_ll.addView(moreContactWayView)
        }
        if (!businessCard.qq.isNullOrEmpty()) {
            val moreContactWayView = LayoutInflater.from(this).inflate(
                R.layout.layout_contact_way,
                more_contact_way_ll,
                false
            )
            moreContactWayView.contact_way_name_tv.text = "QQ:"
            moreContactWayView.contact_way_content_tv.text = businessCard.qq
            more_contact_way_ll.addView(moreContactWayView)
        }
        if (!businessCard.email.isNullOrEmpty()) {
            val moreContactWayView = LayoutInflater.from(this).inflate(
                R.layout.layout_contact_way,
                more_contact_way_ll,
                false
            )
            moreContactWayView.contact_way_name_tv.text = "邮箱:"
            moreContactWayView.contact_way_content_tv.text = businessCard.email
            more_contact_way_ll.addView(moreContactWayView)
        }
        if (!businessCard.address.isNullOrEmpty()) {
            val moreContactWayView = LayoutInflater.from(this).inflate(
                R.layout.layout_contact_way,
                more_contact_way_ll,
                false
            )
            moreContactWayView.contact_way_name_tv.text = "地址:"
            moreContactWayView.contact_way_content_tv.text = businessCard.address
            more_contact_way_ll.addView(moreContactWayView)
        }
    }

    override fun handleClick(v: View) {
    }

    override fun initView() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_business_card
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The edited card is read from DataUtils.userData rather than from the result intent; if
        // no card is cached, nothing is redrawn.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val businessCard: BusinessCard = DataUtils.userData?.card ?: return
            // Without clearing, the contact rows from the first showCard would stay and be
            // duplicated.
            more_contact_way_ll.removeAllViews()
            showCard(businessCard)
        }
    }

    private fun requestCard(userId: String) {
        // The loading dialog is dismissed in both the success and the fail callbacks.
        showLoadingDialog()
        http {
            url = "https://app.example/card/findCardByUserId"
            parameterBody = FormBody.Builder()
                .add("userId", userId)
                .build()
            success = {
                dismissLoadingDialog()
                val card = Gson().fromJson<RequestBean<BusinessCard>>(
                    it, object : TypeToken<RequestBean<BusinessCard>>() {

                    }.type
                ).data

                if (card != null) {
                    showCard(card)
                }
            }
            fail = {
                showToast(it)
                dismissLoadingDialog()
            }
        }
    }
}
