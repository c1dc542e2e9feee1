package com.dratavo.code.device.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref

import timber.log.Timber

class DeviceViewModel : ViewModel() {

    /**
     * A mediator lets the DAO's LiveData be forwarded, while only the read-only deviceList is
     * exposed.
     */
    private val mutableDeviceList: MediatorLiveData<List<DeviceTable>> = MediatorLiveData()

    val deviceList: LiveData<List<DeviceTable>>
        get() = mutableDeviceList

    /**
     * Attempt to read the previously saved device from the database based on the last-used device ID in SharedPrefs.
     */
    fun initDevice() {
        Timber.d("selectedDeviceId=${SharedPref.selectedDeviceId}")

        // Default value so that there's always a device present in SharedData
        SharedData.device = DeviceTable(0L)

        // Null when the database instance is unavailable or no row matches the stored id.
        val storedDevice: DeviceTable? =
            AppDatabase.getInstance()?.deviceDao()
                ?.getDeviceById(SharedPref.selectedDeviceId)

        if (storedDevice != null) {
            // Retrieved an existing device from the database
            SharedData.device = storedDevice
        } else {
            // Failed to retrieve an existing device from the database (possibly it was deleted). So do not attempt
            // to retrieve it.
            if (SharedPref.hasDeviceSelection()) {
                Timber.d("There was likely a destructive DB migration, so clear the device selection.")
            }

            // Clear it in SharedPrefs
            clearDeviceSelection()
        }
    }

    /**
     * Insert the given device, and marking it as the currently selected device.
     */
    fun insertDevice(device: DeviceTable) {
        // The id returned by insert is written back onto the device before it is selected. This
        // throws if the database instance is unavailable.
        device.id = AppDatabase.getInstance()?.deviceDao()?.insert(device)!!

        SharedData.device = device
        // The in-memory device and the stored selection are set together, so both point at the
        // same row.
        SharedPref.selectDevice(device.id!!)
    }

    fun updateDevice(device: DeviceTable) {
        AppDatabase.getInstance()?.deviceDao()?.update(device)
    }

    fun fetchDevices() {
        // Forward the DAO's live device list through the mediator.
        val liveData =
            AppDatabase.getInstance()?.deviceDao()?.getAllLive()

        // Without a database instance nothing is forwarded, and deviceList never emits.
        if (liveData != null) {
            mutableDeviceList.addSource(liveData) {
                mutableDeviceList.value = it
            }
        }
    }

    /**
     * Delete a device from the database. If it's currently selected, then clear the device selection.
     * @param deviceId The ID of the device to be deleted.
     */
    fun deleteDevice(deviceId: Long) {
        // The selection is cleared first, so a deleted id is not left behind as the selected
        // device.
        if (SharedPref.selectedDeviceId == deviceId) {
            clearDeviceSelection()
        }

        AppDatabase.getInstance()?.deviceDao()?.delete(deviceId)
    }

    fun clearDeviceSelection() {
        // The paired MAC address is cleared together with the selection, in prefs first and then
        // in memory.
        SharedPref.cmaPairedMacAddress = ""
        SharedPref.clearDeviceSelection()
        SharedData.clearDeviceSelection()
    }

}
