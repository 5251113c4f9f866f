/*
 * Keeps one string value per string key as a Room table row, with a version and timestamps, and
 * can be sent between Android components as a Parcelable.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcelable
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * Both times default to the clock when the object is built, so they match unless set; version
 * starts at 0.
 */
@Entity(tableName = "KeyValue")
@Parcelize
data class KeyValue(
    @PrimaryKey
    @ColumnInfo(name = "key")
    var key: String,
    @ColumnInfo(name = "value")
    var value: String,
    @ColumnInfo(name = "version")
    var version: Int = 0,
    @ColumnInfo(name = "createTime")
    var createTime: Long = Date().time,
    @ColumnInfo(name = "updateTime")
    var updateTime: Long = Date().time
) : Parcelable
