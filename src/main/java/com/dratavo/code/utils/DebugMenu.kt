/*
 * Debug dialogs for viewing and overriding stored settings and for opening screens directly.
 * showSettings lists settingList. The tapped index opens a second single-choice dialog, which
 * reads the current value from SharedPref or SharedData to preselect an entry and writes the
 * choice back. showLaunchers starts one of three activities by index. Both menus map list
 * positions to actions by number, so each array's order and its when branches must change
 * together.
 */
package com.dratavo.code.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.device.manager.DeviceManagerActivity
import com.dratavo.code.device.setup.CmaDeviceActivationActivity
import com.dratavo.code.device.setup.CndpDeviceActivationActivity
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.product.manager.ProductManagerActivity

object DebugMenu {
    /**
     * Positions here match the when branches in showSettings. The last entry has no branch, so
     * tapping it only closes the menu.
     */
    private val settingList = arrayOf(
            "SharedPref.debugMode (for debug build)",
            "SharedData.debugMode (for release build)",
            "SharedData.device.type (i.e. override app mode)",
            "SharedData.device.ssid",
            "SharedPref.routerWifiSsid",
            "SharedPref.routerWifiPassword",
            "SharedPref.lastRouterWifiSsid",
            "SharedPref.showInternetConnectionOptions",
            "SharedPref.internetConnectionPreference",
            "<<Add new setting here>>"
    )

    fun showSettings(context: Context) {
        val builder = AlertDialog.Builder(context)

        // Each inner dialog is its own window, so it stays open after this list is dismissed at
        // the end of the handler.
        builder.setTitle("Select a setting to change").setItems(settingList) { dialog, which ->
            when (which) {
                // Preselects 1 for true and 0 for false, so the tapped index maps straight back:
                // index 1 stores true.
                0 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("false", "true"),
                                        if (SharedPref.debugMode) 1 else 0) { dialog, index ->
                                    SharedPref.debugMode = index == 1
                                    // Dismissing on tap applies the choice and closes the dialog
                                    // in one step.
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                // Same two-way switch as the case above, but for SharedData.debugMode.
                1 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("false", "true"),
                                        if (SharedData.debugMode) 1 else 0) { dialog, index ->
                                    SharedData.debugMode = index == 1
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                // The stored type minus 1 picks the checked row, and the tapped row plus 1 goes to
                // fromId, so list position p stands for type id p+1. Choosing stores no type here;
                // instead it opens the matching activation screen with a fixed string in
                // EXTRA_QR_CODE_STRING.
                2 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(DeviceType.valuesList.toTypedArray(),
                                        SharedData.device.type - 1) { dialog, index ->
                                    dialog.dismiss()
                                    // CND and CDP share one activation screen; any other type
                                    // opens nothing.
                                    when (DeviceType.fromId(index+1)) {
                                        DeviceType.CMA -> {
                                            Intent(context, CmaDeviceActivationActivity::class.java).let {
                                                it.putExtra(QrScannerActivity.EXTRA_QR_CODE_STRING, "SN:CMA010A-I5-00500,ON:NC,BTID:CMAAS1_F0C77FC2637C")
                                                context.startActivity(it)
                                            }
                                        }
                                        DeviceType.CND,
                                        DeviceType.CDP -> {
                                            Intent(context, CndpDeviceActivationActivity::class.java).let {
                                                it.putExtra(QrScannerActivity.EXTRA_QR_CODE_STRING, "SN:CND05RC-J1-00008P,ON:FBB00047,SSID:CIDaa53d84e")
                                                context.startActivity(it)
                                            }
                                        }
                                        else -> Unit
                                    }
                                }
                        it.show()
                    }
                }
                // Cases 3 to 6 list the current value first and preselect it, so tapping it
                // changes nothing. Only "Clear" writes an empty string.
                3 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("Current: <${SharedData.device.ssid}>", "Clear"),
                                        0) { dialog, index ->
                                    if (index == 1) {
                                        SharedData.device.ssid = ""
                                    }
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                4 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("Current: <${SharedPref.routerWifiSsid}>", "Clear"),
                                        0) { dialog, index ->
                                    if (index == 1) {
                                        SharedPref.routerWifiSsid = ""
                                    }
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                5 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("Current: <${SharedPref.routerWifiPassword}>", "Clear"),
                                        0) { dialog, index ->
                                    if (index == 1) {
                                        SharedPref.routerWifiPassword = ""
                                    }
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                6 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("Current: <${SharedPref.lastRouterWifiSsid}>", "Clear"),
                                        0) { dialog, index ->
                                    if (index == 1) {
                                        SharedPref.lastRouterWifiSsid = ""
                                    }
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                7 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf("false", "true"),
                                        if (SharedPref.showInternetConnectionOptions) 1 else 0) { dialog, index ->
                                    SharedPref.showInternetConnectionOptions = index == 1
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                // The stored preference is used directly as the checked row, and the tapped row
                // goes back through fromId. The two names must therefore stay in the order of
                // their ids.
                8 -> {
                    AlertDialog.Builder(context).let {
                        it.setTitle(settingList[which])
                                .setSingleChoiceItems(arrayOf(
                                        InternetConnectionPreference.NONE.name,
                                        InternetConnectionPreference.ALLOW_MOBILE_DATA.name,
                                ),
                                        SharedPref.internetConnectionPreference) { dialog, index ->
                                    SharedPref.setInternetConnectionPreference(InternetConnectionPreference.fromId(index))
                                    dialog.dismiss()
                                }
                        it.show()
                    }
                }
                else -> Unit
            }
            // Closes the settings list whichever branch ran.
            dialog.dismiss()
        }

        builder.show()
    }

    /**
     * Positions 0 to 2 start an activity. The last entry matches no branch and only closes the
     * menu.
     */
    fun showLaunchers(context: Context) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle("Select activity to launch").setItems(
                arrayOf(
                        "DeviceManagerActivity",
                        "ProductManagerActivity",
                        "cndp.CameraActivity",
                        "<<Add name of activity to test here>>"
                )
        ) { dialog, which ->
            when (which) {
                0 -> context.startActivity(Intent(context, DeviceManagerActivity::class.java))
                1 -> context.startActivity(Intent(context, ProductManagerActivity::class.java))
                2 -> context.startActivity(Intent(context, CameraActivity::class.java))
            }
            dialog.dismiss()
        }

        builder.show()
    }
}
