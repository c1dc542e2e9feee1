/*
 * Array adapter for AdminProfileEditActivity.SpinnerModel items that shows each model's name in
 * the closed spinner and in its dropdown.
 */
package com.dratavo.code.admin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

open class SpinnerModelAdapter(context:Context, resource:Int, listSpinnerModel:List<AdminProfileEditActivity.SpinnerModel>):
        ArrayAdapter<AdminProfileEditActivity.SpinnerModel>(context, resource,listSpinnerModel){
    val list: List<AdminProfileEditActivity.SpinnerModel> = listSpinnerModel

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The resource layout must have a TextView as its root, because the base view is cast to
        // one.
        val view = super.getView(position,convertView,parent) as TextView
        view.text = list[position].name
        return view

    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position,convertView,parent) as TextView
        view.text = list[position].name
        return view
    }
    /**
     * Position 0 reports itself disabled, so it cannot be picked from the dropdown.
     */
    override fun isEnabled(position: Int): Boolean {
        return position !=0
    }
}
