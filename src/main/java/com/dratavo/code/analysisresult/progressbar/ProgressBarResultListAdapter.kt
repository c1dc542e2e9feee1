/*
 * Binds a list of analysis entries to list-view rows, each showing a title, a coloured score
 * description, a five-step label scale and a tinted progress bar. Callers pass the list to
 * setData, which makes the view ask again for the count and each row. getView inflates a row once
 * and caches its child views in a ViewHolder kept as the view tag. It then resets every field on
 * each call, so a reused row never keeps another entry's values.
 */
package com.dratavo.code.analysisresult.progressbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.SkinHealthForSebum

import timber.log.Timber

class ProgressBarResultListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Starts empty, so getCount returns 0 and no row is built until setData is called.
     */
    private var computedAnalysisEntryList :List<AnalysisEntryTable> = listOf()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Replaces the whole list reference rather than merging into it. notifyDataSetChanged must
     * follow so the list view redraws with the new count and rows.
     */
    fun setData(computedAnalysisEntryList: List<AnalysisEntryTable>) {
        this.computedAnalysisEntryList = computedAnalysisEntryList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return computedAnalysisEntryList.size
    }

    /**
     * Reads straight from the list, so a position outside 0 until getCount throws an index
     * exception.
     */
    override fun getItem(position: Int): Any {
        return computedAnalysisEntryList.get(position)
    }

    /**
     * Ids are just positions, so they are not stable across setData calls: an entry moved from
     * index 3 to index 1 changes from id 3 to id 1.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null convertView means a fresh row is inflated and its views are looked up once. Otherwise
     * the holder stored in the tag is reused. In both cases every visible field is then set again
     * for this entry.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val computedAnalysisEntry = computedAnalysisEntryList.get(position)
        val analysisType = computedAnalysisEntry.analysisType
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.progressbar_result_item, null)
            viewHolder = ViewHolder()
            viewHolder.layout = convertView.findViewById(R.id.layoutListItem)
            viewHolder.txtScoreDesc = convertView.findViewById(R.id.txtScoreDesc)
            viewHolder.txtTitle = convertView.findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle)
            viewHolder.txtVeryPoor = convertView.findViewById(R.id.txtVeryPoor)
            viewHolder.txtPoor = convertView.findViewById(R.id.txtPoor)
            viewHolder.txtModerate = convertView.findViewById(R.id.txtModerate)
            viewHolder.txtGood = convertView.findViewById(R.id.txtGood)
            viewHolder.txtExcellent = convertView.findViewById(R.id.txtExcellent)

            viewHolder.progressBar = convertView.findViewById(R.id.progressBar)
            // The else branch below depends on this tag. A reused row without it would fail the
            // cast to ViewHolder.
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        // Sebum and hydration use their own scale labels, set on every bind as rows are reused
        if (listOf(AnalysisType.SEBUM).contains(analysisType)) {
            viewHolder.txtVeryPoor.setText(getString(SkinHealthForSebum.VERY_DRY.stringId))
            viewHolder.txtPoor.setText(getString(SkinHealthForSebum.DRY.stringId))
            viewHolder.txtModerate.setText(getString(SkinHealthForSebum.MODERATE.stringId))
            viewHolder.txtGood.setText(getString(SkinHealthForSebum.OILY.stringId))
            viewHolder.txtExcellent.setText(getString(SkinHealthForSebum.VERY_OILY.stringId))
        } else if (listOf(AnalysisType.HYDRATION).contains(analysisType)) {
            viewHolder.txtVeryPoor.setText(getString(R.string.hydration_a))
            viewHolder.txtPoor.setText(getString(R.string.hydration_b))
            viewHolder.txtModerate.setText(getString(R.string.hydration_c))
            viewHolder.txtGood.setText(getString(R.string.hydration_d))
            viewHolder.txtExcellent.setText(getString(R.string.hydration_e))
        } else {
            viewHolder.txtVeryPoor.setText(getString(R.string.skin_health_5))
            viewHolder.txtPoor.setText(getString(R.string.skin_health_4))
            viewHolder.txtModerate.setText(getString(R.string.skin_health_3))
            viewHolder.txtGood.setText(getString(R.string.skin_health_2))
            viewHolder.txtExcellent.setText(getString(R.string.skin_health_1))
        }
        // Rows alternate between two colours: positions 0, 2 and 4 take the first, and 1, 3 and 5
        // take the second. The bar's unfilled track gets the same colour as its row.
        if (position % 2 == 0) {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#f5f5f5"))
            viewHolder.progressBar.progressBackgroundTintList = ColorStateList.valueOf(Color.parseColor("#f5f5f5"))
        } else {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#fefdfd"))
            viewHolder.progressBar.progressBackgroundTintList = ColorStateList.valueOf(Color.parseColor("#fefdfd"))
        }
        // The entry's skinHealth supplies both this colour and the description text, so the
        // description and the bar fill always share one colour.
        val scoreColor: Int = context.resources.getColor(computedAnalysisEntry.skinHealth.colorId)
        val progressValue = computedAnalysisEntry.progressBarValue
        viewHolder.txtTitle.setText(getString(analysisType.stringId))
        viewHolder.txtScoreDesc.setText(getString(computedAnalysisEntry.skinHealth.stringId))
        viewHolder.txtScoreDesc.setTextColor(ColorStateList.valueOf(scoreColor))

        viewHolder.progressBar.progressTintList = ColorStateList.valueOf(scoreColor)
        // progressBarValue is applied as is, with no clamping. It is measured against whatever
        // maximum the bar has.
        viewHolder.progressBar.progress = progressValue

        Timber.d("analysisType=$analysisType, adjustedScore=${computedAnalysisEntry.adjustedScore}, progressBarValue=$progressValue")

        // convertView is non-null here, because the null branch assigned the inflated view to it.
        return convertView!!
    }

    /**
     * Resolves string resource ids through the adapter's context. Every label and title in getView
     * goes through it.
     */
    private fun getString(stringId : Int) :String{
        return context.resources.getString(stringId)
    }

    /**
     * Holds one row's looked-up views. All fields are lateinit, and the inflate branch sets each
     * of them before any read.
     */
    class ViewHolder {
        lateinit var layout: ConstraintLayout
        lateinit var txtTitle: TextView
        lateinit var txtScoreDesc: TextView
        lateinit var txtVeryPoor: TextView
        lateinit var txtPoor: TextView
        lateinit var txtModerate: TextView
        lateinit var txtGood: TextView
        lateinit var txtExcellent: TextView
        lateinit var progressBar: ProgressBar
    }
}
