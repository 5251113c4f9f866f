/*
 * Holds one customer message as a mutable record, where only dealResult and wechat may be null.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties, so Android components
 * can pass instances in Intents or Bundles.
 */
@Parcelize
data class CustomerMessage(
    var companyId: String,
    var name: String,
    var content: String,
    var createDate: Long,
    var dealFlag: Int,
    var msgId: String,
    var msgType: String,
    var phone: String,
    var updateDate: Long,
    var dealResult: String?,
    var wechat: String?
):Parcelable {
}
