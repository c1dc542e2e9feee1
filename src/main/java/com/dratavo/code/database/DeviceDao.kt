/*
 * Stores device rows and reads them by id or as LiveData; the live list comes from a query limited
 * to one row, so it holds at most the lowest-id device.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dratavo.code.database.tables.DeviceTable

@Dao
interface DeviceDao {
    @Insert
    fun insert(deviceTable: DeviceTable): Long

    @Update
    fun update(deviceTable: DeviceTable)

    @Query("SELECT * FROM device where id = :id")
    fun getDeviceById(id: Long): DeviceTable?

    @Query("SELECT * FROM device order by id asc LIMIT 1")
    fun getAllLive(): LiveData<List<DeviceTable>>

    @Query("DELETE FROM device where id = :id")
    fun delete(id: Long)
}
