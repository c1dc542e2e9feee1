/*
 * Presents the device-activation choice. Each device button opens its own activation activity and
 * finishes this screen, so going back from activation does not return here. Cancel just closes the
 * screen.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity

class DeviceSelectionActivity : BaseActivity() {

    override fun onGetContentViewResource(): Int {
        return R.layout.device_selection_activity
    }

    override fun onInit() {

        findViewById<TextView>(R.id.txtTitle).text=getString(R.string.device_activation)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnDermopicoDevice).setOnClickListener {
            startActivity(Intent(this, CmaDeviceActivationActivity::class.java))
            finish()
        }

        findViewById<Button>(R.id.btnDermoSmartDevice).setOnClickListener {
            startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
            finish()
        }

    }
}
