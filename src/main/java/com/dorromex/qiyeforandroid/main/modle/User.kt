/*
 * Defines the Room row for the user table, keyed by userId, and @Parcelize makes the same object
 * Parcelable. The embedded card's fields are stored as extra columns in the same row.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Since card is nullable and embedded, Room reads it back as null when every one of its columns is
 * null.
 */
@Entity(tableName = "user")
@Parcelize
data class User(
        @ColumnInfo(name = "token") var token: String?,
        @ColumnInfo(name = "userId") @PrimaryKey var userId: String,
        @ColumnInfo(name = "account") var account: String?,
        @ColumnInfo(name = "userName") var userName: String?,
        @ColumnInfo(name = "phone") var phone: String?,
        @ColumnInfo(name = "userPic") var userPic: String?,
        @ColumnInfo(name = "hasPwd") var hasPwd: Boolean,

        @Embedded var card: BusinessCard?

): Parcelable
