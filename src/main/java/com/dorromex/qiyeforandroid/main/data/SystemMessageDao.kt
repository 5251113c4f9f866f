/*
 * Room access to systemMessage: newest-first lists, insert, read-flag updates and deletion.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

import com.dorromex.qiyeforandroid.main.modle.SystemMessage

@Dao
interface SystemMessageDao {

    @Query("SELECT*FROM systemMessage order by createDate desc")
    fun queryAllMessage(): List<SystemMessage>

    /**
     * Same ordering as queryAllMessage, but keeps only rows with isRead = 0.
     */
    @Query("SELECT*FROM systemMessage where isRead = 0 order by createDate desc ")
    fun queryUnReadMessage(): List<SystemMessage>

    /**
     * The default conflict strategy aborts when the id already exists.
     */
    @Insert
    fun insert(systemMessage: SystemMessage)

    /**
     * Room stores the Boolean as 1 or 0, so this can mark a message read or unread. updateUnRead
     * is the fixed case that always sets isRead=1.
     */
    @Query("UPDATE systemMessage SET isRead = :isRead where id = :id")
    fun updateSystemMessage(isRead: Boolean, id: String)

    @Query("UPDATE systemMessage SET isRead=1 where id = :id ")
    fun updateUnRead(id: String)

    @Query("DELETE FROM systemMessage")
    fun deleteAll()

    /**
     * Returns the number of rows deleted, which is 0 for an unknown id.
     */
    @Query("DELETE FROM systemMessage where id = :id")
    fun deleteSystemMessage(id: String): Int
}
