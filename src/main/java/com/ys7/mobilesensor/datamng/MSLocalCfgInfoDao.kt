/*
 * Reads, inserts and updates local configuration records; a read may give null when none is
 * stored.
 */
package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Update

interface MSLocalCfgInfoDao {
    fun getLocalCfgInfo(): MSLocalCfgInfo?

    fun insertLocalCfgInfo(localCfgInfo: MSLocalCfgInfo)

    @Update
    fun updateLocalCfgInfo(localCfgInfo: MSLocalCfgInfo)
}
