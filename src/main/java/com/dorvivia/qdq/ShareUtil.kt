/*
 * Wraps the Umeng share SDK. init registers the app key and the QQ, Sina Weibo and WeChat
 * credentials, and the share methods send a web page, a drawable, a network image or a Bitmap to a
 * platform. Only shareWebPage attaches shareListener, so only its outcome reaches the stored
 * callbacks. Those callbacks live in object fields that each shareWebPage call overwrites, so a
 * later share replaces the callbacks of one still pending. onActivityResult has to be forwarded
 * from the host Activity or Fragment.
 */
package com.dorvivia.qdq

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.vallero.tiancheng_utils.utils.log
import com.dorvivia.qdqshare.R
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareUtil
{

    // Set by each shareWebPage call and left in place after the share ends; null means success is
    // ignored.
    private var onSuccessCallback: ((Unit) -> Unit)? = null

    private var onErrorCallback: ((String) -> Unit)? = null

    private val shareListener = object : UMShareListener
    {
        override fun onStart(platform: SHARE_MEDIA)
        {
            log("开始")
        }

        override fun onResult(platform: SHARE_MEDIA)
        {
            log("onResult")
            onSuccessCallback?.invoke(Unit)
            System.out.println()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable)
        {
            log(t)
            // t.message may be null, and toString then yields the text "null" instead of failing.
            onErrorCallback?.invoke(t.message.toString())
            System.out.println()
        }

        // A cancelled share is only logged, and neither stored callback runs.
        override fun onCancel(platform: SHARE_MEDIA)
        {
            log("onCancel")
        }
    }

    /**
     * 初始化
     */
    fun init(context: Context)
    {
        // Must run before any share or login call, because every platform's credentials are
        // registered here.
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
    }

    fun shareWebPage(
        activity: Activity,
        title: String,
        describe: String,
        url: String?,
        thumbnail: String,
        platform: SHARE_MEDIA,
        success: ((Unit) -> Unit)? = null,
        error: ((String) -> Unit)? = null
    )
    {
        onSuccessCallback = success
        onErrorCallback = error
        UMShareAPI.get(activity)
        // A null url falls back to a fixed page, so UMWeb always gets a link.
        val web = UMWeb(url ?: "https://www.baidu.com/?tn=22073068_4_oem_dg")
        web.title = title//标题
        web.setDescription(describe)
        when
        {
            thumbnail == "invite" ->
                web.setThumb(UMImage(activity, R.drawable.logo_large))  //缩略图
            thumbnail.isNotEmpty() ->
                web.setThumb(UMImage(activity, thumbnail))  //缩略图
            else ->
                web.setThumb(UMImage(activity, R.drawable.ic_launcher_copy))  //缩略图
        }
        ShareAction(activity)
            .withMedia(web)
            .setPlatform(platform)//传入平台
            .setCallback(shareListener)//回调监听器
            .share()
    }

    /**
     * 分享图片
     */
    fun shareImage(activity: Activity, image: Int)
    {
        UMShareAPI.get(activity)
        // Always shares to WeChat and sets no callback, so the stored callbacks are not invoked
        // for this share.
        ShareAction(activity)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(UMImage(activity, image))
            .share()
    }

    /**
     * 分享网络图片
     */
    fun shareNetworkImage(activity: Activity, url: String, platform: SHARE_MEDIA)
    {
        // No callback is attached, so callers get no result for this share.
        ShareAction(activity)
            .setPlatform(platform)
            .withMedia(
                UMImage(
                    activity,
                    url
                )
            )
            .share()
    }

    /*
    *重写activity onActivityResult 方法，如果时使用fragment，需在fragment 中写
    */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
        = UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)

    // The image also serves as its own thumbnail through apply, and no callback is attached.
    fun shareBitmap(activity: Activity, bitmap: Bitmap, platform: SHARE_MEDIA)
        = ShareAction(activity)
            .setPlatform(platform)
            .withMedia(UMImage(activity, bitmap).apply { setThumb(this) })
            .share()
}
