/*
 * Shows the stored devices in an Epoxy list and lets the user remove one after a confirmation
 * dialog. onInit starts the view model's live device query and feeds each emitted list to the
 * controller. The controller rebuilds the rows and routes row clicks back here through its
 * listener interface. A confirmed delete goes to the view model, which also clears the saved
 * selection when that device was the selected one, and the observed list then refreshes the rows.
 */
package com.dratavo.code.device.manager

import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.epoxy.DeviceManagerController
import com.dratavo.code.dialog.MessageDialog

import kotlinx.android.synthetic.main.device_manager_activity.*

class DeviceManagerActivity : BaseActivity(), DeviceManagerController.DeviceControllerListener {

    private val controller = DeviceManagerController()
    private lateinit var viewModel: DeviceViewModel

    override fun onInit() {
        txtTitle.text = getString(R.string.select_device)

        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        viewModel.fetchDevices()

        controller.listener = this
        epoxyRecyclerView.setController(controller)

        // Observing with the activity as lifecycle owner means the controller only receives lists
        // while the activity is active.
        viewModel.deviceList.observe(this) { deviceList ->
            controller.setData(deviceList)
        }

        btnAddDevice.setOnClickListener {
        }

        btnRefresh.setOnClickListener {

        }

        btnCancel.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_manager_activity
    }

    override fun onDeviceItemSelected(deviceData: DeviceTable) {
    }

    override fun onEditDeviceItem(deviceData: DeviceTable) {
    }

    override fun onDeleteDeviceItem(deviceData: DeviceTable) {
        MessageDialog(
            this,
            message = getString(R.string.remove_device),
            firstButtonText = getString(R.string.ok),
            secondButtonText = getString(R.string.cancel),
            firstButtonOnClickListener = View.OnClickListener {
                // This runs only from the dialog's first (OK) button, and it asserts the row's id
                // is non-null because deleteDevice takes a plain Long.
                viewModel.deleteDevice(deviceData.id!!)
            }
        ).show()
    }
}
