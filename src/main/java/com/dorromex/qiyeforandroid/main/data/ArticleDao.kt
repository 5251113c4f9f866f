/*
 * Room access to the article table, which DataUtils uses to save, read and clear a stored article.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.ArticleEntity

@Dao
interface ArticleDao {

    /**
     * Selects every row but returns a single entity, so Room maps only the first row.
     */
    @Query("SELECT*FROM article")
    fun queryAll(): ArticleEntity

    @Query("DELETE FROM article")
    fun deleteAll()

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(article: ArticleEntity)

    @Update
    fun upData(article: ArticleEntity)
}
