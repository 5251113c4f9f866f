/*
 * Room database with seven entity tables, kept as one file per account name. The companion caches
 * one open instance and reopens it whenever the resolved name changes, so all DAO access through
 * getInstance follows the user currently stored. The builder allows main-thread queries and
 * rebuilds tables on a version change that has no migration.
 */
package com.dorromex.qiyeforandroid.main.data

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration
import android.content.Context

import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.StringUtils
import com.dorromex.qiyeforandroid.main.AppContext
import com.dorromex.qiyeforandroid.main.modle.ArticleEntity
import com.dorromex.qiyeforandroid.main.modle.Company
import com.dorromex.qiyeforandroid.main.modle.FollowBase
import com.dorromex.qiyeforandroid.main.modle.KeyValue
import com.dorromex.qiyeforandroid.main.modle.MessageType
import com.dorromex.qiyeforandroid.main.modle.SystemMessage
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.CURRENT_USER

/**
 * Schema version 2. Raising it without a registered migration makes the builder drop and recreate
 * every table, because buildDatabase uses destructive fallback.
 */
@Database(entities = arrayOf(MessageType::class, User::class, Company::class, SystemMessage::class, FollowBase::class, ArticleEntity::class, KeyValue::class),
        version = 2)
abstract class AppDataBase : RoomDatabase() {

    abstract fun messageTypeDao(): MessageTypeDao
    abstract fun userDao(): UserDao
    abstract fun companyDao(): CompanyDao
    abstract fun systemMessageDao(): SystemMessageDao
    abstract fun followBaseDao(): FollowBaseDao
    abstract fun articleDao(): ArticleDao
    abstract fun keyValueDao(): KeyValueDao

    companion object {

        /**
         * Volatile so that a reference written inside the synchronized block is seen by other
         * threads. It is used together with openedDbName to decide whether to reuse the open
         * database.
         */
        @Volatile
        private var INSTANCE: AppDataBase? = null

        /**
         * File name behind INSTANCE. getInstance compares it with the resolved name to decide
         * whether to reuse the database or build a new one.
         */
        var openedDbName: String? = null
        var DEFAULT_DATABASE_NAME: String = "public"

        /**
         * Picks the database file by name: a non-empty dbName wins, then the "current_user" value
         * stored in SPUtil, then DEFAULT_DATABASE_NAME. Each name is its own Room database file.
         */
        fun getInstance(dbName: String? = null): AppDataBase {

            // The lock on the companion keeps the name check and the rebuild together, so two
            // threads cannot each build a database at the same moment.
            return synchronized(this) {

                val resolvedName: String

                val currentUser = SPUtil[CURRENT_USER, ""].toString()

                resolvedName = if (StringUtils.isNotEmpty(dbName)) {
                    dbName ?: ""
                } else {
                    if (currentUser.isNotEmpty()) {
                        currentUser
                    } else {
                        DEFAULT_DATABASE_NAME
                    }
                }


                // Example with stored user "a": two calls to getInstance() build once and then
                // reuse. getInstance("b") then builds for "b", and the next plain getInstance()
                // resolves to "a" again and builds once more.
                if (openedDbName == resolvedName && INSTANCE != null) {
                    INSTANCE!!
                } else {
                    openedDbName = resolvedName

                    INSTANCE = buildDatabase(AppContext.context, resolvedName)

                    INSTANCE!!
                }
            }


        }

        /**
         * Room names the database file after the account string. allowMainThreadQueries lets the
         * synchronous DAO calls in DataUtils run on the calling thread.
         */
        private fun buildDatabase(context: Context, account: String): AppDataBase =
                Room.databaseBuilder(context,
                        AppDataBase::class.java, account)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()


        /**
         * Adds an integer last_update column to the user table for the step from version 1 to 2.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                database.execSQL("ALTER TABLE user  ADD COLUMN last_update INTEGER")

            }
        }

    }
}
