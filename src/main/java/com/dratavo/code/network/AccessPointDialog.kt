/*
 * Shows a dialog for entering router Wi-Fi credentials, prefilled from SharedPref. Save stores
 * both values, closes the dialog and then passes the click on to the listener given by the caller.
 * Cancel only closes the dialog.
 */
package com.dratavo.code.network

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

/**
 * The constructor's listener runs only after a successful save, so SharedPref already holds the
 * new SSID and password when it is called.
 */
class AccessPointDialog(context: Context, private val saveButtonOnClickListener: View.OnClickListener) :
    BaseDialog(context) {

    override val layoutId: Int = R.layout.access_point_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("")
        super.onCreate(savedInstanceState)
        setupLayout()
    }

    private fun setupLayout() {
        setSsidAndPassword()

        // Both values are stored trimmed, so a value of spaces counts as empty.
        findViewById<Button>(R.id.btnSave).setOnClickListener { v ->
            if (findViewById<EditText>(R.id.txtSsid).text.isNotBlank() &&
                findViewById<EditText>(R.id.txtPassword).text.isNotBlank()
            ) {
                SharedPref.routerWifiSsid = findViewById<EditText>(R.id.txtSsid).text.toString().trim()
                SharedPref.routerWifiPassword = findViewById<EditText>(R.id.txtPassword).text.toString().trim()

                // dismiss runs before the listener call, and v is the Save button.
                dismiss()
                saveButtonOnClickListener.onClick(v)
            } else {
                // When either field is blank, nothing is saved and the dialog stays open.
                Toast.makeText(context, R.string.fields_cant_be_empty_msg, Toast.LENGTH_LONG).show()
            }
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
    }

    /**
     * Fills in the SSID from lastRouterWifiSsid and fills in the password only when that SSID
     * equals the saved routerWifiSsid. For example, last "A" with saved "A"/"pw" gives A and pw,
     * while last "B" gives B and an empty password. When no last SSID is stored, both fields start
     * empty.
     */
    private fun setSsidAndPassword() {
        val ssid: String
        val password: String

        if (SharedPref.lastRouterWifiSsid.isNotEmpty()) {
            ssid = SharedPref.lastRouterWifiSsid
            if (SharedPref.lastRouterWifiSsid == SharedPref.routerWifiSsid) {
                password = SharedPref.routerWifiPassword
            } else {
                password = ""
            }
        } else {
            ssid = ""
            password = ""
        }

        findViewById<EditText>(R.id.txtSsid).setText(ssid)
        findViewById<EditText>(R.id.txtPassword).setText(password)
    }
}
