/*
 * Room entity stored as rows of the "company" table. companyId is the primary key, and only isIdle
 * and companyId are non-null; the other columns may be stored as null.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * Each column name equals its property name, so renaming a property alone leaves the stored column
 * unchanged.
 */
@Entity(tableName = "company")
data class Company (
        @ColumnInfo(name = "abortDate")
        var abortDate : Long?, // 截止时间戳

        @PrimaryKey
        @ColumnInfo(name = "companyId")
        var companyId : String,

        @ColumnInfo(name = "isIdle")
        var isIdle : Boolean,

        @ColumnInfo(name = "logo")
        var logo : String?,

        @ColumnInfo(name = "domain")
        var domain : String?,

        @ColumnInfo(name = "name")
        var name : String?
)
