/*
 * Wraps a string map of login profile data as a parcelable object and copies each known key into
 * its own nullable property, which is null when the key is missing.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WxUser(var result: Map<String, String>?): Parcelable {
    var country = result?.get("country")
    var unionid = result?.get("unionid")
    var gender = result?.get("gender")
    var city = result?.get("cityName")
    var openid = result?.get("openid")
    var language = result?.get("language")
    var profile_image_url = result?.get("profile_image_url")
    var accessToken = result?.get("accessToken")
    var uid = result?.get("uid")
    var province = result?.get("provinceName")
    var screen_name = result?.get("screen_name")
    var nickname = result?.get("name")
    var iconurl = result?.get("iconurl")
    var expiration = result?.get("expiration")
    var refreshToken = result?.get("refreshToken")
}
