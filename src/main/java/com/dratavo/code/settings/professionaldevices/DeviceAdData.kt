/*
 * Bundles the string and drawable resource IDs that describe one pager page.
 */
package com.dratavo.code.settings.professionaldevices

data class DeviceAdData(
        var deviceType: Int,
        var deviceImage: Int,
        var deviceName: Int,
        var deviceDescription: Int
)
