/*
 * Room database over four entity tables at schema version 3, opened lazily as a process-wide
 * singleton by getInstance. Callers fetch a DAO from that instance, queries may run on the main
 * thread, and a version-2 database file is upgraded by adding the hc column.
 */
package com.ys7.mobilesensor.datamng

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration

import com.ys7.mobilesensor.DemoApp

import java.util.UUID

@Database(entities = [MSDeviceInfo::class, MSFunctionEnteredStatus::class, MSLocalCfgInfo::class, MSAppInfo::class],
        version = 3, exportSchema = false)

abstract class MSDatabase : RoomDatabase() {

    abstract fun deviceInfoDao(): MSDeviceInfoDao

    abstract fun functionEnteredInfoDao(): MSFunctionEnteredStatusDao

    abstract fun localCfgInfoDao(): MSLocalCfgInfoDao

    abstract fun appInfoDao(): MSAppInfoDao

    class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The UUID is generated once per migration and spliced into the SQL, so every existing
            // row gets the same hc value.
            database.execSQL("ALTER TABLE MSAppInfo ADD COLUMN hc TEXT NOT NULL DEFAULT '${UUID.randomUUID().toString()}'")
        }
    }


    companion object {
        private const val databaseName = "mobilesensor.db"
        var database: MSDatabase? = null


        fun getInstance(): MSDatabase {
            if (database == null) {
                // DemoApp.sApplication must be set before the first call, or the !! throws.
                database = Room.databaseBuilder(DemoApp.sApplication!!, MSDatabase::class.java, databaseName)
                        .allowMainThreadQueries()
                        .addMigrations(Migration2To3())
                        .build()
            }
            return database!!
        }
    }
}
