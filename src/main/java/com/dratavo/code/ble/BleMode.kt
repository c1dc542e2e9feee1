package com.dratavo.code.ble

/**
 * The LED / sensor mode the CMA peripheral is switched to over BLE.
 */
enum class BleMode {
    /**
     * The ordinal is the byte written to the device, so reordering these entries changes what the
     * device receives.
     */
    MODE_OFF,
    VSL,
    UVL,
    MOISTURE
}
