/*
 * Describes one message as a row of the Room table msg and as a Parcelable, so Room can store the
 * same object and it can travel in a Bundle or Intent. Each constructor parameter becomes the
 * column named in its ColumnInfo, and msgId is the primary key.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcelable
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * createDate defaults to Date().time, the epoch milliseconds at construction; the property
 * isFollowed is stored in column isFollow, and isRead has no default.
 */
@Parcelize
@Entity(tableName = "msg")
data class Msg (
    //消息id
    @PrimaryKey
    @ColumnInfo(name = "msgId") var msgId: String,
    //消息类型
    @ColumnInfo(name = "msgType") var msgType: String?,
    //消息标题
    @ColumnInfo(name = "title")val title: String,
    //消息内容
    @ColumnInfo(name = "content") val content: String?,
    //消息源id
    @ColumnInfo(name = "originId") var originId: String?,
    //消息目标id
    @ColumnInfo(name = "targetId") var targetId: String?,
    //消息源id
    @ColumnInfo(name = "sourceId") var sourceId: String?,
    //消息发起人id
    @ColumnInfo(name = "fromUserId") var fromUserId: String?,
    //消息发起人头像
    @ColumnInfo(name = "fromUserPic") var fromUserPic: String?,
    //消息发起人名称
    @ColumnInfo(name = "fromUserName") var fromUserName: String?,
    //消息接收时间
    @ColumnInfo(name = "createDate") val createDate: Long = Date().time,
    //消息是否已关注
    @ColumnInfo(name = "isFollow") var isFollowed: Int = 0,
    //消息是否已读
    @ColumnInfo(name = "isRead") var isRead: Int
) : Parcelable
