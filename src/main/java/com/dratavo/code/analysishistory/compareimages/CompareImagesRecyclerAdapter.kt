/*
 * Shows one row per analysis entry by loading that entry's analyzed image with Glide and labelling
 * it with its analysis type's string. Every inflated row gets the background colour given to the
 * constructor, and each bind clears and hides the date text. Tapping a row's image opens a
 * full-screen dialog that shows the drawable the row currently displays, titled with the row's
 * content description.
 */
package com.dratavo.code.analysishistory.compareimages

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.Constants

import timber.log.Timber

class CompareImagesRecyclerAdapter(private val context: Context, private val dataList: List<AnalysisEntryTable>, private val color: Int) : RecyclerView.Adapter<CompareImagesRecyclerAdapter.ViewHolder>() {

    /**
     * Holds only the most recently inflated row, so selectView recolours that one row and no
     * other.
     */
    private lateinit var v: View

    fun selectView(color: Int) {
        v.setBackgroundColor(color)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        v = LayoutInflater.from(parent.context).inflate(R.layout.layout_compare_images_row, parent, false)
        selectView(color)
        return ViewHolder(context, v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val analyzedImagePath = dataList[position].analyzedImagePath
        Timber.d("analyzedImagePath=%s", analyzedImagePath)
        // remote images need the full URL, local ones are loaded from the path directly
        if (Constants.hasServerUrl(analyzedImagePath)) {
            // Only the remote branch sets an error drawable; the local branch below has none.
            val options = RequestOptions().error(R.drawable.avatar_female)
            Glide.with(context).load(Constants.getImageUrl(analyzedImagePath)).apply(options).into(holder.imageMeasurement)
        } else {
            Glide.with(context).load(analyzedImagePath).into(holder.imageMeasurement)
        }
        val analysisType: AnalysisType = dataList[position].analysisType
        // The type's string serves as accessibility text and as the title of the viewer dialog
        // opened on tap.
        holder.imageMeasurement.contentDescription = context.resources.getString(analysisType.stringId)
        holder.dateTime.text = ""
        holder.dateTime.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(private val context: Context, v: View) : RecyclerView.ViewHolder(v) {
        val imageMeasurement: ImageView = v.findViewById(R.id.imageviewMeasurementType)
        val dateTime: TextView = v.findViewById(R.id.txtDateTimeValue)

        /**
         * The listener is set once per holder, not per bind, and reads the drawable at click time,
         * so it shows whatever image the holder is bound to then; a tap before Glide has set any
         * drawable does nothing.
         */
        init {
            imageMeasurement.setOnClickListener {
                if (imageMeasurement.drawable != null) {
                    val drawable: Drawable = imageMeasurement.drawable
                    viewImage(drawable, imageMeasurement.contentDescription.toString())
                }
            }
        }

        private fun viewImage(imageDrawable: Drawable, title: String) {
            // Builds a new dialog on every tap; it closes on the close button, the back key or a
            // touch outside.
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_photo_viewer, null) as ConstraintLayout
            val dialog = Dialog(context, android.R.style.ThemeOverlay)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()

            dialog.findViewById<TextView>(com.dratavo.kiosk.myskin.R.id.txtTitle).text = title
            val image = dialog.findViewById<ImageView>(R.id.imgPhoto)
            image.setImageDrawable(imageDrawable)



            val closeBtn = dialog.findViewById<View>(com.dratavo.kiosk.myskin.R.id.btnClose)
            closeBtn.setOnClickListener { dialog.dismiss() }
        }
    }

}
