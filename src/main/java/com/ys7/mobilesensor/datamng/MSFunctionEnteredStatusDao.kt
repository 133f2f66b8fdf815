/*
 * Room accessor for the scene-entry status row, read as the table's first row and written by
 * insert, update or delete.
 */
package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface MSFunctionEnteredStatusDao {
    /**
     * Takes no user id; returns the first row, or null when the table is empty.
     */
    @Query("SELECT * FROM MSFunctionEnteredStatus Limit 1")
    fun getByUserId(): MSFunctionEnteredStatus?

    @Insert
    fun insert(entity: MSFunctionEnteredStatus)

    @Update()
    fun update(entity: MSFunctionEnteredStatus)

    @Delete
    fun delete(entity: MSFunctionEnteredStatus)
}
