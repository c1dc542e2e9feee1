/*
 * Holds app-wide mutable state for the current customer, device, analysis batch and weather, with
 * id-0 placeholder records until real ones are set.
 */
package com.dratavo.code.utils

import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.WeatherData

object SharedData {

    /**
     * Derived on each read, so it always mirrors debugMode.
     */
    val productionMode: Boolean
        get() = !debugMode
    var debugMode: Boolean = false
    var customer: CustomerTable = CustomerTable(id = 0)
    var device: DeviceTable = DeviceTable(id = 0)
    var shouldRequestDeviceTurnOn: Boolean = true
    var ffaBatchId = 0
    var analysisBatch: AnalysisBatchTable = AnalysisBatchTable(id = 0)
    var analysisBatchData: AnalysisBatchData = AnalysisBatchData()
    var showInternetConnectionOptions: Boolean = false
    var weatherData: WeatherData = WeatherData()

    // Logout current customer.
    fun logoutCustomer() {
        // Resets to an id-0 record rather than null, so readers keep a non-null customer.
        customer = CustomerTable(id = 0)
    }

    // Clear current device selection.
    fun clearDeviceSelection() {
        device = DeviceTable(id = 0)
    }

    val appMode: AppMode
        get() = device.deviceType.appMode

    /**
     * The two CNDP flags split CNDP mode by device.apMode, so at most one of them is true.
     */
    val isCndpDeviceMode: Boolean
        get() = appMode.isCndp() && !device.apMode

    val isCndpApMode: Boolean
        get() = appMode.isCndp() && device.apMode
}
