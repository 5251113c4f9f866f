/*
 * Room access to messageType rows, which carry an unread counter and a soft-delete flag. The
 * listing queries split types into two fixed groups and skip rows with isDelete=1. The update
 * queries either set unRead or add to it.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.MessageType

@Dao
interface MessageTypeDao {

    /**
     * Returns only the four listed msgType values and skips rows flagged deleted, ordered newest
     * time first.
     */
    @Query("SELECT * FROM messageType where msgType  in ('CUS_CONSULTATION','CUS_ADVICE','CUS_COMPLAIN','HELP') " +
            "and isDelete=0 order by time  desc")
    fun queryListMessageType(): List<MessageType>

    @Query("SELECT * FROM messageType where id = :id ")
    fun queryMessageType(id: String): MessageType?

    @Query("SELECT * FROM messageType where msgType  in ('PRAISE','DISCUSS','FOLLOW','LEAVE')  " +
            "and isDelete=0  order by time desc")
    /**
     * Uses the second fixed group of four types, with the same deleted filter and time ordering.
     */
    fun queryTopMessageType(): List<MessageType>


    /**
     * Sums unread counts over rows not flagged deleted, so soft-deleted types add nothing to the
     * total.
     */
    @Query("SELECT SUM(unRead) FROM messageType  WHERE isDelete=0")
    fun getTotalUnRead(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(messageType: MessageType)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messageType: List<MessageType>)

    @Update
    fun updateMessageType(messageType: MessageType)

    /**
     * Sets unRead to count, unlike updateAndAddCount, and returns the number of rows changed.
     */
    @Query("UPDATE messageType SET unRead =:count,title=:title,description=:description,time=:time where id = :id")
    fun updateMessageTypeForId(id: String, count: Int, title: String, description: String?, time: Long): Int

    /**
     * Removes the row itself, while delete only flags it.
     */
    @Delete
    fun deleteReal(messageType: MessageType): Int

    /**
     * Soft delete: zeroes the counter and sets the flag, so the listing and total queries skip the
     * row while it stays in the table.
     */
    @Query("UPDATE messageType SET unRead =0,isDelete=1 where id = :msgId")
    fun delete(msgId: String): Int

    /**
     * Example: unRead 3 with count 2 becomes 5, and title, description and time are overwritten.
     */
    @Query("UPDATE messageType SET unRead =unRead+:count,title=:title,description=:description,time=:time where id = :id")
    fun updateAndAddCount(id: String, count: Int, title: String, description: String?, time: Long): Int

    /**
     * Works by type rather than id, so it touches every row of that msgType, flagged rows
     * included.
     */
    @Query("UPDATE messageType SET unRead = 0 where msgType=:msgType")
    fun resetUnread(msgType: String)

    /**
     * Does the same counter step as updateAndAddCount but leaves the text and time fields as they
     * are.
     */
    @Query("UPDATE messageType SET unRead = unRead+:num where id=:id")
    fun updateUnread(num: Int, id: String)
}
