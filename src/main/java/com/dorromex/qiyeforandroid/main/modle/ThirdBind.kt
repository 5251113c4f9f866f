/*
 * Holds a single nullable field, weixin, of type WxUser.
 */
package com.dorromex.qiyeforandroid.main.modle

data class ThirdBind(var weixin: WxUser?)
