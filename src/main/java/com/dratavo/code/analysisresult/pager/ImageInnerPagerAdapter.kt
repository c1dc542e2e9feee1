/*
 * Builds one pager page per analysis entry, showing its analyzed and original images with the
 * adjusted score and skin condition text. Each image goes through displayImage, which uses Picasso
 * for paths that Constants reports as server paths and Glide for anything else. Tapping either
 * image opens a dialog that reuses the tapped view's current drawable and shows analysisType as
 * its title. In production mode the original image and the score are hidden, leaving the analyzed
 * image and the condition.
 */
package com.dratavo.code.analysisresult.pager

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData
import com.squareup.picasso.Picasso

import timber.log.Timber

/**
 * Both the list and the type default to empty, so an adapter built without data has a count of
 * zero.
 */
class ImageInnerPagerAdapter(
    val context: Context,
    private val analysisEntryList: List<AnalysisEntryTable> = emptyList(),
    private val analysisType: String = ""
) :
    PagerAdapter() {

    override
    fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.image_inner_pager_item, null)

        val imgAnalyzed = view.findViewById<ImageView>(R.id.imgAnalyzed)
        val imgOriginal = view.findViewById<ImageView>(R.id.imgOriginal)

        val txtScore = view.findViewById<TextView>(com.dratavo.kiosk.myskin.R.id.txtScore)
        val txtCondition = view.findViewById<TextView>(R.id.txtCondition)

        val layoutOriginalImage = view.findViewById<FrameLayout>(R.id.layoutOriginalImage)
        val layoutScore = view.findViewById<LinearLayout>(R.id.layoutScore)

        // position comes from the ViewPager and stays below getCount, which is the size of this
        // same list.
        val analysisEntry = analysisEntryList[position]
        val analyzedImagePath = analysisEntry.analyzedImagePath
        val originalImagePath = analysisEntry.originalImagePath
        displayImage(imgAnalyzed, analyzedImagePath)
        displayImage(imgOriginal, originalImagePath)

        // Clicks pass the ImageView itself, so the dialog shows whatever drawable has loaded at
        // the moment of the tap instead of loading the path again.
        imgAnalyzed.setOnClickListener {
            viewImage(imgAnalyzed)
        }

        imgOriginal.setOnClickListener {
            viewImage(imgOriginal)
        }

        txtScore.text = analysisEntry.adjustedScore.toString()
        txtCondition.text = context.resources.getString(analysisEntry.skinHealth.stringId)

        if (SharedData.productionMode) {
            layoutOriginalImage.visibility = View.GONE
            layoutScore.visibility = View.GONE
        }
        // The view is added to the container and also returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view)
        return view
    }

    // Remote images are loaded with Picasso, local files with Glide
    private fun displayImage(imgView: ImageView, imagePath: String) {
        if (Constants.hasServerUrl(imagePath)) {
            val url = Constants.getImageUrl(imagePath)
            // Exceptions from building or starting the Picasso request are logged instead of
            // propagating out of instantiateItem.
            try {
                Timber.d("analysisType=$analysisType, url=$url")
                Picasso.get().load(url).into(imgView)
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            Glide.with(context).load(imagePath).into(imgView)
        }
    }

    private fun viewImage(imgView: ImageView) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_dialog_photo_viewer, null
        ) as ConstraintLayout
        // The dialog has no title bar and a transparent window background, and it closes on an
        // outside touch, the back key or the close button.
        val d = Dialog(context, android.R.style.ThemeOverlay)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        d.setContentView(view)
        d.setCanceledOnTouchOutside(true)
        d.setCancelable(true)
        d.show()

        val txtTitle = d.findViewById<TextView>(com.dratavo.kiosk.myskin.R.id.txtTitle)
        val img = d.findViewById<ImageView>(R.id.imgPhoto)

        txtTitle.text = analysisType
        img.setImageDrawable(imgView.drawable)

        d.findViewById<View>(com.dratavo.kiosk.myskin.R.id.btnClose).setOnClickListener {
            d.dismiss()
        }
    }

    /**
     * Removes the page view that instantiateItem added; the cast holds because that method returns
     * the inflated View.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }

    override fun getCount(): Int {
        return analysisEntryList.size
    }

}
