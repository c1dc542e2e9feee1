package com.dratavo.code.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R

/**
 * Lists the BLE devices found by a scan by name, in the order of the list it is given.
 */
class DiscoveredBleListAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Empty until setDataSetList is called.
     */
    private var dataList = listOf<BluetoothDevice>()


    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * Ids are positions, so they don't follow a device when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder
        // The holder is stored in the tag on first inflation and reused when a view is recycled.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.discovered_cndp_item, null)
            viewHolder = ViewHolder()
            viewHolder.name = view.findViewById(R.id.name)
            viewHolder.image = view.findViewById(R.id.image)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // BluetoothDevice.getName can be null for devices with no known name, which leaves the row
        // blank.
        viewHolder.name?.text = dataList[position].name
        // Every row shows the disconnected icon, whatever the device's state.
        viewHolder.image?.setImageResource(R.drawable.ble_disconnected)

        return view
    }

    inner class ViewHolder {
        var image: ImageView? = null
        var name: TextView? = null
    }

    /**
     * Keeps the given list itself, so devices added to it later show on the next redraw.
     */
    fun setDataSetList(dataSetList: List<BluetoothDevice>) {
        this.dataList = dataSetList
        notifyDataSetChanged()
    }

}
