/*
 * Room accessor for the device-info row: read the first row, insert, update or delete it.
 */
package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface MSDeviceInfoDao{
    @Query("SELECT * FROM MSDeviceInfo Limit 1")
    fun getDeviceInfo(): MSDeviceInfo?

    @Insert
    fun insertDeviceInfo(deviceInfo: MSDeviceInfo)

    /**
     * Matches by id; nothing changes if no row with that id exists.
     */
    @Update
    fun updateDeviceInfo(deviceInfo: MSDeviceInfo)

    @Delete
    fun deleteDeviceInfo(deviceInfo: MSDeviceInfo)
}
