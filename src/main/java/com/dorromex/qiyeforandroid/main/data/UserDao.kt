/*
 * Room access to the user table, which DataUtils.saveUserInfo keeps at a single row.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dorromex.qiyeforandroid.main.modle.User

@Dao
interface UserDao {

    /**
     * Selects all rows but returns one entity, relying on the table holding a single user.
     */
    @Query("SELECT*FROM user")
    fun queryAll(): User

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<User>)

    @Query("DELETE FROM user")
    fun deleteAll()

    @Update
    fun upData(user: User)

    /**
     * Has no WHERE clause, so the token is written to every row in the user table.
     */
    @Query("UPDATE user SET token=:token")
    fun update(token:String)
}
