/*
 * Parcelable record of city, district and province names and codes, so instances can travel in
 * Bundles.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The defaults allow construction with no arguments, giving empty names and codes of -1.
 */
@Parcelize
data class CityEntity(
        var cityName: String = "",
        var cityCode: Int = -1,
        var districtName:String="",
        var districtCode: Int=-1,
        var provinceName: String="",
        var provinceCode: Int=-1
) : Parcelable
