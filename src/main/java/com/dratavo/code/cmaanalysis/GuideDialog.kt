/*
 * Shows a capture guide in a dialog by filling its linearBody with one of two inflated layouts
 * chosen from the GuideStep. The sebum step gets a layout with two images and three lines of text,
 * and every other step gets one image and two lines. Texts and images come straight from the
 * GuideStep resource ids, and the close button dismisses the dialog.
 */
package com.dratavo.code.cmaanalysis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog

class GuideDialog(
    context: Context,
    private val guideStep: GuideStep
) : BaseDialog(context) {

    /**
     * Frame layout that must contain linearBody and btnClose, which onCreate looks up after
     * super.onCreate.
     */
    override val layoutId: Int =
        R.layout.guide_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only STEP_2_SEBUM uses the second image and the third line; CmaActivity passes only the
        // pore and wrinkle steps, so from there the standard layout is always used.
        when (guideStep) {
            GuideStep.STEP_2_SEBUM -> {
                setupSebumLayout()
            }

            else -> {
                setupStandardLayout()
            }
        }

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    private fun setupSebumLayout() {
        val layout =
            LayoutInflater.from(context)
                .inflate(R.layout.guide_layout_sebum, null)

        val linearBody = findViewById<LinearLayout>(R.id.linearBody)

        val imageLeft: ImageView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.imageView)
        val imageRight: ImageView = layout.findViewById(R.id.imageView1)

        val txtTitle: TextView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle)
        val txtStep: TextView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.txtStep)
        val txtStep1: TextView = layout.findViewById(R.id.txtStep1)
        val txtStep2: TextView = layout.findViewById(R.id.txtStep2)

        txtTitle.text = context.getString(guideStep.titleStringId)
        // The labels are offset by one: txtStep shows step1StringId, txtStep1 shows step2StringId
        // and txtStep2 shows step3StringId.
        txtStep.text = context.getString(guideStep.step1StringId)
        txtStep1.text = context.getString(guideStep.step2StringId)
        txtStep2.text = context.getString(guideStep.step3StringId)
        imageLeft.setImageResource(guideStep.guide1ImageId)
        imageRight.setImageResource(guideStep.guide2ImageId)

        // Clearing linearBody first means the guide content appears only once, even if this runs
        // again.
        linearBody.removeAllViews()
        linearBody.addView(layout)
    }

    /**
     * Same pattern with a single image; step3StringId and guide2ImageId are not used here.
     */
    private fun setupStandardLayout() {
        val layout =
            LayoutInflater.from(context)
                .inflate(R.layout.guide_layout_cma, null)

        val linearBody = findViewById<LinearLayout>(R.id.linearBody)

        val image: ImageView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.imageView)
        val txtTitle: TextView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle)
        val txtStep: TextView = layout.findViewById(com.dratavo.kiosk.myskin.R.id.txtStep)
        val txtStep1: TextView = layout.findViewById(R.id.txtStep1)

        txtTitle.text = context.getString(guideStep.titleStringId)
        txtStep.text = context.getString(guideStep.step1StringId)
        txtStep1.text = context.getString(guideStep.step2StringId)
        image.setImageResource(guideStep.guide1ImageId)

        linearBody.removeAllViews()
        linearBody.addView(layout)
    }
}
