/*
 * Parses a server JSON reply wrapped in RequestBean<WechatPayInfo> and starts either an Alipay or
 * a WeChat payment from its data. aliPay runs the Alipay call on a new thread and hands the result
 * status back through a Handler. wxPay copies the reply's WeChat fields into a PayReq and sends it
 * through the WeChat API.
 */
package com.dorvivia.qdq

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object PayUtils
{
    /**
     * 支付宝支付
     */
    fun aliPay(wechatPay: String, context: Activity, success: (String) -> Unit)
    {
        var response =
            Gson().fromJson<RequestBean<WechatPayInfo>>(wechatPay, object : TypeToken<RequestBean<WechatPayInfo>>(){}.type)
        var result: WechatPayInfo? = response.data
        // Handler() with no Looper binds to the calling thread's Looper, so aliPay must be called
        // from a thread that has one, and success runs on that thread.
        val mHandler = @SuppressLint("HandlerLeak")
        object : Handler()
        {
            override fun handleMessage(msg: Message)
            {
                success(msg.obj.toString())
            }
        }
        val payRunnable = Runnable()
        {
            val alipay = PayTask(context)
            // payV2 blocks until the payment flow ends, which is why it runs on payThread instead
            // of the caller's thread.
            val payResult = alipay.payV2(result?.alipayInfo, true)
            val msg = Message()
            msg.what = 1
            // Only the resultStatus entry of the result map is passed on, so success receives that
            // status string and nothing else.
            msg.obj = payResult["resultStatus"]
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 微信支付
     */
    fun wxPay(wechatPay: String, context: Context)
    {
        val response = Gson().fromJson<RequestBean<WechatPayInfo>>(wechatPay, object : TypeToken<RequestBean<WechatPayInfo>>(){}.type)
        val result = response.data?.wxAppInfo
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = PayReq()
        // When the reply has no wxAppInfo, this block is skipped and the unfilled PayReq is still
        // sent.
        result?.let()
        {
            req.appId = "YOUR_WECHAT_APP_ID"
            req.partnerId = it.partnerid
            req.prepayId = it.prepayid
            req.packageValue = "Sign=WXPay"
            req.nonceStr = it.noncestr
            req.timeStamp = it.timestamp
            req.sign = it.sign
        }
        wxapi.sendReq(req)
    }

}
