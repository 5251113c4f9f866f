/*
 * Room access to the company table: bulk insert-or-replace, single insert, update and a full
 * clear.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.Company

@Dao
interface CompanyDao {

    @Query("SELECT*FROM company")
    fun queryAll(): List<Company>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(companys: List<Company>)

    @Insert
    fun insert(company: Company)

    @Update
    fun update(company: Company)

    /**
     * Has no filter and removes every company row.
     */
    @Query("DELETE FROM company")
    fun delete()
}
