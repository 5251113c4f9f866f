package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.util.Date

/**
 * Description:消息类型
 */
@Entity(tableName = "messageType")
data class MessageType(
        /**
         * id
         */
        @PrimaryKey
        @ColumnInfo(name = "id")
        var id: String,

        /**
         * msgType
         */
        @ColumnInfo(name = "msgType")
        var msgType: String = "",

        /**
         * title
         */
        @ColumnInfo(name = "title")
        var title: String = "",

        /**
         * companyId
         */
        @ColumnInfo(name = "companyId")
        var companyId: String? = "",

        /**
         * typeIcon
         */
        @ColumnInfo(name = "typeIcon")
        var typeIcon: Int = 0,


        /**
         * unRead
         */
        @ColumnInfo(name = "unRead")
        val unRead: Int = 0,

        /**
         * time
         */
        @ColumnInfo(name = "time")
        val time: Long = Date().time,

        /**
         * description
         */
        @ColumnInfo(name = "description")
        val description: String? = "",

        /**
         * isDelete
         */
        @ColumnInfo(name = "isDelete")
        val isDelete: Boolean = false

)
