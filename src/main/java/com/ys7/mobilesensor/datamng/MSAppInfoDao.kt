/*
 * Room accessor that reads, inserts and updates the app-info row kept in table MSAppInfo.
 */
package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface MSAppInfoDao {
    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM MSAppInfo Limit 1")
    fun getAppInfo(): MSAppInfo?

    @Insert
    fun insertAppInfo(appInfo: MSAppInfo)

    @Update
    fun updateAppInfo(appInfo: MSAppInfo)
}
