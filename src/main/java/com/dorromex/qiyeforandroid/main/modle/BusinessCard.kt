package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Description:名片
 */
@Entity(tableName = "businessCard")
@Parcelize
data class BusinessCard(
        @ColumnInfo(name = "address") var address: String?,
        @ColumnInfo(name = "cardId") var cardId: String?,
        @ColumnInfo(name = "email") var email: String?,
        @ColumnInfo(name = "firmName") var firmName: String?,
        @ColumnInfo(name = "firmPost") var firmPost: String?,
        @ColumnInfo(name = "cityName") var cityName: String?,
        @ColumnInfo(name = "isFollowed") var isFollowed: Int?,
        @ColumnInfo(name = "cardPhone") var phone: String?,
        @ColumnInfo(name = "serviceDesc") var serviceDesc: String?,
        @ColumnInfo(name = "cardUserId") var userId: String?,
        @ColumnInfo(name = "qq") var qq: String?,
        @ColumnInfo(name = "cardUserName") var userName: String?,
        @ColumnInfo(name = "cardUserPic") var userPic: String?,
        @ColumnInfo(name = "isDefault") var isDefault: Int,
        @ColumnInfo(name = "cardTemp") var cardTemp: String?,
        @ColumnInfo(name = "provinceCode") var provinceCode: String?,
        @ColumnInfo(name = "provinceName") var provinceName: String?,
        @ColumnInfo(name = "cityCode") var cityCode: String?,
        @ColumnInfo(name = "countyCode") var countyCode: String?,
        @ColumnInfo(name = "countyName") var countyName: String?,
        @ColumnInfo(name = "followNum") var followNum: String?,
        @ColumnInfo(name = "fansNum") var fansNum: String?,
        @ColumnInfo(name = "weixinNo") var weixinNo: String?,
        @ColumnInfo(name = "weixinQr") var weixinQr: String?
) : Parcelable
