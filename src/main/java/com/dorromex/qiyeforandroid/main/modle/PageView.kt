/*
 * Holds integer and long counters alongside nullable string fields, and can be placed in a Bundle
 * or Intent as a Parcelable.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the primary constructor, so every property declared
 * there is written and read.
 */
@Parcelize
data class PageView(
        var app: Int,
        var browseStatId: String?,
        var companyId: String?,
        var isDel: String?,
        var createDate: String?,
        var mp: Int,
        var pc: Int,
        var updateDate: Long?,
        var wap: Int,
        var wpa: Int,
        var total: Long) : Parcelable
