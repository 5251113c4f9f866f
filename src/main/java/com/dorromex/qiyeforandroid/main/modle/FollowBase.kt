/*
 * Declares a Room entity that stores one follow record per row in the FollowData table, with
 * followId as its key.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * Only followId is non-null; as the primary key it must be unique per row, while every other
 * column may hold null.
 */
@Entity(tableName = "FollowData")
data class FollowBase(
    @ColumnInfo(name = "followId")
    @PrimaryKey var followId:String,
    @ColumnInfo(name = "userId") var userId:String?,
    @ColumnInfo(name = "companyId")  var companyId:String?,
    @ColumnInfo(name = "userPic")  var userPic:String?,
    @ColumnInfo(name = "userName") var userName:String?,
    @ColumnInfo(name = "logo") var logo:String?,
    @ColumnInfo(name = "createDate") var createDate:Long?,
    @ColumnInfo(name = "companyName") var  companyName:String?
)
