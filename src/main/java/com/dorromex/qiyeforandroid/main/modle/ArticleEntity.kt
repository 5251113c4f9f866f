/*
 * Stores each article as one Room row keyed by id, with its time and content kept as plain
 * strings.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * Room maps this class to the article table, and the primary key on id keeps one row per id.
 */
@Entity(tableName = "article")
data class ArticleEntity (
        @PrimaryKey
        @ColumnInfo(name = "id") var id:String,
        @ColumnInfo(name = "time")var time:String,
        @ColumnInfo(name = "articleContent")var articleContent:String
)
