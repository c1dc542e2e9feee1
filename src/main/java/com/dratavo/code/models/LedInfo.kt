/*
 * LED modes with a cloud id, code and BLE mode. fromCloudId maps unknown ids, such as -1, to NONE,
 * and only VSL and UVL select a BLE mode other than MODE_OFF.
 */
package com.dratavo.code.models

import com.dratavo.code.ble.BleMode

enum class LedInfo(val cloudId: Int, val code: String, val bleMode: BleMode) {
    NONE(-1, "XX", BleMode.MODE_OFF),
    PPL(0, "1000", BleMode.MODE_OFF),
    XPL(1, "0100", BleMode.MODE_OFF),
    VSL(2, "0010", BleMode.VSL),
    UVL(3, "0001", BleMode.UVL);

    companion object {
        fun fromCloudId(cloudId: Int) = values().firstOrNull { it.cloudId == cloudId } ?: NONE
    }
}
