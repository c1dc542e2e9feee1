/*
 * Binds one device row, showing the name, an empty status line and three click targets. The target
 * listeners are passed in from the controller as Epoxy attributes, and the generated
 * DeviceManagerModel_ supplies their setters. Holder looks up the row's views by id.
 */
package com.dratavo.code.device.manager.epoxy

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.dratavo.code.R
import com.dratavo.code.customui.BaseEpoxyHolder
import com.dratavo.code.database.tables.DeviceTable

@SuppressLint("NonConstantResourceId")
@EpoxyModelClass(layout = R.layout.device_item)
abstract class DeviceManagerModel : EpoxyModelWithHolder<DeviceManagerModel.Holder>() {

    @EpoxyAttribute
    var deviceData: DeviceTable? = null

    @EpoxyAttribute
    var selectListener: View.OnClickListener? = null

    @EpoxyAttribute
    var editListener: View.OnClickListener? = null

    @EpoxyAttribute
    var deleteListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        // When there is no device or no name, toString on the null value shows the text "null"
        // rather than an empty label.
        holder.txtDeviceName.text = deviceData?.name.toString()
        // Status is blanked on every bind, so a reused view never shows text left from an earlier
        // row.
        holder.txtStatus.text = ""

        holder.clDeviceItem.setOnClickListener(selectListener)
        holder.imgEdit.setOnClickListener(editListener)
        holder.imgDelete.setOnClickListener(deleteListener)
    }

    /**
     * Clearing every listener here stops a recycled view from reporting clicks for the device it
     * showed before.
     */
    override fun unbind(holder: Holder) {
        holder.clDeviceItem.setOnClickListener(null)
        holder.imgEdit.setOnClickListener(null)
        holder.imgDelete.setOnClickListener(null)
    }

    class Holder : BaseEpoxyHolder() {
        val clDeviceItem: ConstraintLayout by bind(R.id.clDeviceItem)
        val txtDeviceName: TextView by bind(com.dratavo.kiosk.myskin.R.id.txtDeviceName)
        val txtStatus: TextView by bind(R.id.txtStatus)
        val imgEdit: ImageView by bind(R.id.imgEdit)
        val imgDelete: ImageView by bind(R.id.imgDelete)
    }

}
