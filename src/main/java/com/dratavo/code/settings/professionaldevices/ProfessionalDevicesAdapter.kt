/*
 * Supplies pager pages from a list of DeviceAdData, one inflated row per entry. instantiateItem
 * fills the row's image and texts from resource IDs and adds the row to the container. It returns
 * the view itself as the page key, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package com.dratavo.code.settings.professionaldevices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dratavo.code.R

class ProfessionalDevicesAdapter(val context: Context, val deviceList: List<DeviceAdData>): PagerAdapter() {
    override fun getCount(): Int {
        return deviceList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {

        // Page keys are the views themselves, so an identity check is enough.
        return `object` === view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater: LayoutInflater = LayoutInflater.from(context)

        //Inflate layout
        val view = inflater.inflate(R.layout.layout_professional_devices_row, null)

        //Initialize view component
        val imgDevice = view.findViewById<ImageView>(R.id.imgVersion)
        val txtDeviceName = view.findViewById<TextView>(R.id.txtVersionName)
        val txtDeviceDescription = view.findViewById<TextView>(R.id.txtVersionDescription)

        //Set data
        imgDevice.setImageResource(deviceList[position].deviceImage)
        txtDeviceName.text = context.getString(deviceList[position].deviceName)
        txtDeviceDescription.text = context.getString(deviceList[position].deviceDescription)


        //Add view to layout
        container.addView(view)
        // This view is the key the pager later hands to destroyItem.
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
