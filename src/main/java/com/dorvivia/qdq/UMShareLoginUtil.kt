/*
 * Runs third-party login through Umeng. It asks UMShareAPI for the chosen platform's user info and
 * passes the SDK's complete, cancel and error events to the caller's three lambdas, while the
 * start event is ignored. Each call creates its own listener, so concurrent logins do not share
 * state.
 */
package com.dorvivia.qdq

import android.app.Activity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 友盟第三方登录
 */
object UMShareLoginUtil
{
    /**
     * 传入要登录的第三方
     */
    fun thirdPartyLogin(
        activity: Activity,
        shareMedia: SHARE_MEDIA,
        loginSuccess: (data: MutableMap<String, String>?) -> Unit,
        loginError: (t: Throwable?) -> Unit,
        loginCancel: (action: Int) -> Unit
    )
        = UMShareAPI.get(activity).getPlatformInfo(
            activity,
            shareMedia,
            object : UMAuthListener
            {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?)
                {
                    // data is the platform's user-info map as the SDK delivers it and may be null;
                    // the action code is dropped here.
                    loginSuccess(data)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int)
                {
                    // Only the action code is passed on; the platform value is not.
                    loginCancel(action)
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?)
                {
                    loginError(t)
                }

                override fun onStart(platform: SHARE_MEDIA?)
                {
                }
            }
        )
}
