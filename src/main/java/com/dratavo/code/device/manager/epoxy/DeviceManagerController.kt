/*
 * Turns the device list into one Epoxy row model per device, keyed by the device's id so Epoxy can
 * diff successive rebuilds. It wires each row's select, edit and delete targets to the listener
 * set by the host.
 */
package com.dratavo.code.device.manager.epoxy

import android.view.View

import com.airbnb.epoxy.TypedEpoxyController
import com.dratavo.code.database.tables.DeviceTable

class DeviceManagerController : TypedEpoxyController<List<DeviceTable>>() {

    var listener: DeviceControllerListener? = null

    override fun buildModels(deviceList: List<DeviceTable>) {
        for (item in deviceList) {
            DeviceManagerModel_().apply {
                id(item.id.toString())
                deviceData(item)
                // Each click reads listener when the tap happens, so while it is null the tap does
                // nothing.
                selectListener(View.OnClickListener {
                    listener?.onDeviceItemSelected(item)
                })
                editListener(View.OnClickListener {
                    listener?.onEditDeviceItem(item)
                })
                deleteListener(View.OnClickListener {
                    listener?.onDeleteDeviceItem(item)
                })
            }.addTo(this)
        }
    }

    interface DeviceControllerListener {
        fun onDeviceItemSelected(deviceData: DeviceTable)
        fun onEditDeviceItem(deviceData: DeviceTable)
        fun onDeleteDeviceItem(deviceData: DeviceTable)
    }
}
