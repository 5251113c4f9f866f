/*
 * Room access to the msg table: paged reads by time, insert-or-replace, update, and deletes by
 * entity or by type.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.Msg

@Dao
interface MsgDao {

    /**
     * Keyset paging: pass the time of the oldest message already shown to get up to 20 older ones.
     * Long.MAX_VALUE gets the first page.
     */
    @Query("SELECT * FROM msg where  time < :lastTime order by time  desc limit 20;")
    fun queryMsg(lastTime: Long): List<Msg>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(msg: Msg)

    @Update
    fun updateMessageType(msg: Msg)

    /**
     * Deletes every message of the given type.
     */
    @Query("DELETE  FROM msg where msgType=:msgType ")
    fun deleteByMsgType(msgType: String)


    /**
     * Returns the number of rows removed, which is 0 when no row has the entity's key.
     */
    @Delete
    fun delete(msg: Msg): Int
}
