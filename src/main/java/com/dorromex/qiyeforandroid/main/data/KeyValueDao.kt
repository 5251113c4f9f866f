/*
 * Key-value store on the KeyValue table that writes entries and looks them up by key.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.dorromex.qiyeforandroid.main.modle.KeyValue

@Dao
interface KeyValueDao {

    /**
     * REPLACE overwrites any row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(keyValue: KeyValue)

    /**
     * key is backquoted because it is an SQL keyword. The lookup returns null when no row matches.
     */
    @Query("SELECT * FROM KeyValue WHERE `key`= :key")
    fun findByKey(key: String) : KeyValue?

}
