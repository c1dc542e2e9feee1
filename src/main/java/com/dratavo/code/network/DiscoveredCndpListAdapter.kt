/*
 * Backs a list view with Wi-Fi scan results, showing each result's SSID beside the same
 * disconnected icon. Rows are recycled through a ViewHolder kept in each view's tag.
 * setDataSetList swaps in a whole new list and asks the view to redraw.
 */
package com.dratavo.code.network

import android.content.Context
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R

class DiscoveredCndpListAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList = listOf<ScanResult>()


    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * The position serves as the id, so ids change whenever the list is replaced or reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.discovered_cndp_item, null)
            viewHolder = ViewHolder()
            viewHolder.name = view.findViewById(R.id.name)
            viewHolder.image = view.findViewById(R.id.image)
            view.tag = viewHolder
        } else {
            view = convertView
            // A recycled view carries the ViewHolder stored in its tag when it was first inflated
            // here.
            viewHolder = convertView.tag as ViewHolder
        }

        val ssid = dataList[position].SSID
        viewHolder.name?.text = ssid
        viewHolder.image?.setImageResource(R.drawable.wifi_disconnected)

        return view
    }

    inner class ViewHolder {
        var image: ImageView? = null
        var name: TextView? = null
    }

    fun setDataSetList(dataSetList: List<ScanResult>) {
        // Keeps the caller's list as given rather than a copy, and notifyDataSetChanged makes the
        // view call getCount and getView again.
        this.dataList = dataSetList
        notifyDataSetChanged()
    }

}
