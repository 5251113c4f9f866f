/*
 * Declares a single callback for hiding the share button, which takes an untyped message argument.
 */
package com.dorromex.qiyeforandroid.main.data

interface JsApi {

    /**
     * 隐藏分享按钮
     */
    fun hideShareButton(msg: Any)
}
