/*
 * Holds one system message as a row of the Room table "systemMessage", keyed by id, and passes it
 * between Android components as a Parcelable.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * isRead defaults to 0 and bigTitle and description to empty strings; only pic may be null.
 */
@Entity(tableName = "systemMessage")
@Parcelize
data class SystemMessage(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,
    @ColumnInfo(name = "isRead")
    val isRead: Int = 0,
    @ColumnInfo(name = "bigTitle")
    val bigTitle: String = "",
    @ColumnInfo(name = "createDate")
    val createDate: Long,
    @ColumnInfo(name = "description")
    val description: String = "",
    @ColumnInfo(name = "updateDate")
    val updateDate: Long,
    @ColumnInfo(name = "pic")
    val pic: String?
) : Parcelable
