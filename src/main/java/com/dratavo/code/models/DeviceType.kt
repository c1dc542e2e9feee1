/*
 * Catalogues the five device kinds, each with a local id, a cloud id, an app mode and a scan image
 * resource (0 for FFA). The companion holds string tests that sort devices by serial number, optic
 * number, QR-code key and Wi-Fi SSID. These tests are pure string checks that share no state and
 * need no call order.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import java.util.Arrays

enum class DeviceType(val id: Int, val cloudId: Int, val appMode: AppMode, val scanningImageId: Int) {
    FFA(id = 1, cloudId = 7, appMode = AppMode.FREE, scanningImageId = 0),
    WAYSKIN(id = 2, cloudId = 0, appMode = AppMode.WAYSKIN, scanningImageId = R.drawable.scan_wayskin),
    CMA(id = 3, cloudId = 5, appMode = AppMode.CMA, scanningImageId = R.drawable.scan_cma),
    CND(id = 4, cloudId = 3, appMode = AppMode.CNDP, scanningImageId = R.drawable.scan_cndp),
    CDP(id = 5, cloudId = 1, appMode = AppMode.CNDP, scanningImageId = R.drawable.scan_cndp);

    companion object {
        // Enum names taken from "[A, B, ...]" with the surrounding brackets stripped
        val valuesList = Arrays.toString(DeviceType.values()).replace("^.|.$".toRegex(), "").split(", ")

        /**
         * Unknown ids throw, while DiagnosisType.fromId falls back to NONE instead.
         */
        fun fromId(id: Int) = DeviceType.values().find { it.id == id } ?: throw RuntimeException("Invalid id=$id")

        /**
         * These are case-sensitive prefix tests with opposite defaults: a serial not starting with
         * "CND", even an empty one, gives CDP, and an optic number not starting with "D" gives
         * CND.
         */
        fun fromCndpSerialNumber(value: String) = if (value.startsWith("CND")) CND else CDP
        fun fromCndpOpticNumber(value: String) = if (value.startsWith("D")) CDP else CND

        /**
         * Group 1 is the serial, group 2 the optic number, group 3 the key that the
         * isQrCodeThirdKey checks sort into CMA or CNDP, and group 4 takes the rest of the text.
         */
        const val QR_CODE_PATTERN = "SN:([^,]*),ON:([^,]*),(BLEID|BTID|SSID):(.*)"
        val cmaQrCodeThirdKeyList = listOf("BLEID", "BTID")
        val cndpQrCodeThirdKeyList = listOf("SSID")
        fun isQrCodeThirdKeyCma(key: String) = cmaQrCodeThirdKeyList.contains(key)
        fun isQrCodeThirdKeyCndp(key: String) = cndpQrCodeThirdKeyList.contains(key)

        fun isValidCndpOpticNumber(opticNumber: String): Boolean {
            // An empty string passes, since all is true when there are no characters.
            return opticNumber.all { it.isDigit() || it.isLetter() }
        }

        val cndpSsidPrefixList = listOf("CID", "CDP", "BLUETWIN")
        fun isSsidCndpDevice(ssid: String): Boolean {
            return isSsidValid(ssid) && cndpSsidPrefixList.any { ssid.startsWith(it, ignoreCase = true) }
        }
        fun isSsidRouterDevice(ssid: String): Boolean {
            return isSsidValid(ssid) && cndpSsidPrefixList.none { ssid.startsWith(it, ignoreCase = true) }
        }
        fun isSsidValid(ssid: String): Boolean {
            return ssid.isNotEmpty() && !ssid.contains("UNKNOWN", ignoreCase = true)
        }

        fun to5GWifiFrequency(ssid: String) = "$ssid-5G"
        /**
         * Drops the suffix that to5GWifiFrequency adds: "Home-5G" gives "Home" and "My-Home-5G"
         * gives "My-Home".
         */
        fun to24GWifiFrequency(ssid: String): String {
            if (!ssid.contains('-')) return ssid
            return ssid.removeSuffix("-5G")
        }

        /**
         * Quotes are removed after trimming, so "\" Home \"" gives " Home " with its inner spaces
         * kept.
         */
        fun getCleanSsidName(ssid: String) =
            if (ssid.contains("UNKNOWN", true)) "" else ssid.trim().replace("\"", "")
    }
}
