/*
 * Room entity row for one device that keeps its kind as an int column and exposes it through
 * deviceType. name and deviceId read different stored fields depending on that kind.
 * fromQRCodeString builds an unsaved row (id null) from a scanned code, which is either a full
 * SN/ON/key string or a bare optic number.
 */
package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.DeviceType
import java.util.Locale
import java.util.regex.Pattern

@Entity(tableName = "device")
data class DeviceTable(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var type: Int = 1,
    var bleId: String = "",
    var ssid: String = "",
    var macAddress: String = "",
    var serialNumber: String = "",
    var opticNumber: String = "",
    var apMode: Boolean = false
) {
    /**
     * Reading name on an FFA device throws, so callers must check the type first; unlisted types
     * give an empty string.
     */
    val name: String
        get() = when (deviceType) {
            DeviceType.CMA, DeviceType.WAYSKIN -> bleId
            DeviceType.CND, DeviceType.CDP -> ssid
            DeviceType.FFA -> throw RuntimeException("Invalid value=" + deviceType)
            else -> ""
        }

    /**
     * FFA maps to the fixed "XX" instead of a stored field.
     */
    val deviceId: String
        get() = when (deviceType) {
            DeviceType.CMA, DeviceType.WAYSKIN -> serialNumber
            DeviceType.CND, DeviceType.CDP -> opticNumber
            DeviceType.FFA -> "XX"
            else -> ""
        }

    /**
     * Backed by the type column: setting it writes the enum's id, and each read rebuilds the enum
     * through DeviceType.fromId.
     */
    var deviceType: DeviceType
        get() = DeviceType.fromId(type)
        set(deviceType) {
            type = deviceType.id
        }

    companion object {
        fun selector(deviceTable: DeviceTable): Int {
            return deviceTable.deviceType.id
        }

        // Falls back to an empty device when the code is neither a full QR string nor a bare optic number
        fun fromQRCodeString(qrCodeString: String): DeviceTable {
            var mDevice = DeviceTable()
            // Example: "SN:A1,ON:B2,SSID:Lab,2" yields sn A1, on B2, key SSID and name "Lab,2",
            // because the last group also takes commas; sn and on may be empty.
            val pattern = Pattern.compile("SN:([^,]*),ON:([^,]*),(BLEID|BTID|SSID):(.*)")
            val matcher = pattern.matcher(qrCodeString)
            if (matcher.matches()) {
                val sn = matcher.group(1)
                val on = matcher.group(2)
                val model = matcher.group(3)
                val name = matcher.group(4)
                // The CMA branch drops the ON value, and a key that passes neither check keeps the
                // default empty row.
                if (DeviceType.isQrCodeThirdKeyCma(model)) {
                    mDevice = DeviceTable(
                        type = DeviceType.CMA.id,
                        bleId = name,
                        ssid = "",
                        serialNumber = sn
                    )
                } else if (DeviceType.isQrCodeThirdKeyCndp(model)) {
                    mDevice = DeviceTable(
                        type = DeviceType.fromCndpSerialNumber(sn).id,
                        ssid = name,
                        serialNumber = sn,
                        opticNumber = on
                    )
                }
            } else if (DeviceType.isValidCndpOpticNumber(qrCodeString)) {
                // The bare optic number is upper-cased with the default locale before it derives
                // the type and is stored.
                val oldOpticNumber = qrCodeString.uppercase(Locale.getDefault())
                mDevice = DeviceTable(
                    type = DeviceType.fromCndpOpticNumber(oldOpticNumber).id,
                    ssid = "",
                    serialNumber = "",
                    opticNumber = oldOpticNumber
                )
            }
            return mDevice
        }
    }
}
