/*
 * Room access to follow records in the FollowData table: a newest-first listing plus insert,
 * update and delete by entity.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.FollowBase

@Dao
interface FollowBaseDao {

    /**
     * Sorted by createDate in descending order, so the most recent record comes first.
     */
    @Query("SELECT*FROM FollowData order by createDate desc")
    fun query(): List<FollowBase>

    /**
     * The default conflict strategy aborts on a duplicate key.
     */
    @Insert
    fun insert(followBase: FollowBase)

    @Update
    fun update(followBase: FollowBase)

    @Delete
    fun delete(followBase: FollowBase)
}
