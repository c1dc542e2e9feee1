/*
 * Drives the outer pager of the individual results screen, with one page per entry in the batch's
 * computed non-hydration list. Each page shows that entry's type name, score and condition, and
 * nests an ImageInnerPagerAdapter over every entry of the same type from getAnalysisEntryList,
 * with its own page indicator. The localized type name is passed down as the inner adapter's
 * analysisType, so it becomes the photo dialog title.
 */
package com.dratavo.code.analysisresult.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.utils.SharedData

import timber.log.Timber

class ImagePagerAdapter(
    val context: Context,
) :
    PagerAdapter() {

    /**
     * The batch reference is taken once at construction, so count and pages follow the lists
     * inside this object.
     */
    private val analysisBatchData = SharedData.analysisBatchData

    override
    fun instantiateItem(container: ViewGroup, position: Int): Any {
        val analysisEntry = analysisBatchData.computedNoHydrationAnalysisEntryList[position]
        val analysisType = analysisEntry.analysisType
        val analysisEntryList = analysisBatchData.getAnalysisEntryList(analysisType)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.individual_result_pager_item, null)

        val txtAnalysisType = view.findViewById<TextView>(R.id.txtAnalysisType)

        val layoutScore = view.findViewById<LinearLayout>(R.id.layoutScore)

        val txtScore = view.findViewById<TextView>(com.dratavo.kiosk.myskin.R.id.txtScore)
        val txtCondition = view.findViewById<TextView>(R.id.txtCondition)

        val viewPager = view.findViewById<ViewPager>(com.dratavo.kiosk.myskin.R.id.viewPager)
        val circlePageIndicator = view.findViewById<CirclePageIndicator>(com.dratavo.kiosk.myskin.R.id.circlePageIndicator)

        Timber.d("analysisType=${analysisEntry.analysisType}")
        Timber.d("analysisEntryList=$analysisEntryList")

        txtAnalysisType.text = context.resources.getString(analysisType.stringId)
        txtScore.text = analysisEntry.adjustedScore.toString()

        txtCondition.text = context.resources.getString(analysisEntry.skinHealth.stringId)
        // The condition text takes both its string and its color from the entry's skinHealth.
        txtCondition.setTextColor(context.resources.getColor(analysisEntry.skinHealth.colorId))

        viewPager.adapter = ImageInnerPagerAdapter(
            context,
            analysisEntryList,
            txtAnalysisType.text.toString(),
        )
        circlePageIndicator.setViewPager(viewPager)

        // Production mode hides only the score row here; the inner pages hide their own original
        // image and score.
        if (SharedData.productionMode) {
            layoutScore.visibility = View.GONE
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }

    override fun getCount(): Int {
        return analysisBatchData.computedNoHydrationAnalysisEntryList.size
    }

    /**
     * Maps a page position to its analysis type; the position must be below getCount.
     */
    fun getAnalysisType(position: Int): AnalysisType {
        return analysisBatchData.computedNoHydrationAnalysisEntryList[position].analysisType
    }

}
