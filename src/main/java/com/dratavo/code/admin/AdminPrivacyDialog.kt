/*
 * Non-cancelable dialog that shows the privacy policy layout and closes only through its close
 * icon. Each time the dialog resumes, its window is resized to a share of the screen and centred.
 * By then the dialog and its window exist, which setWindowSize needs.
 */
package com.dratavo.code.admin

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dratavo.code.R

class AdminPrivacyDialog : DialogFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.admin_dialog_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.ivClosePrivacyPolicy).setOnClickListener(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivClosePrivacyPolicy -> dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Uses 96% in each direction instead of the 90% defaults.
        setWindowSize(96, 96)
    }

    // Sizes the dialog window as a percentage of the screen size
    fun setWindowSize(widthPercent: Int = 90, heightPercent: Int = 90) {
        // Force-unwraps the dialog, so a call made before the fragment has created its dialog
        // throws.
        val dialog = dialog!!
        val size = Point()
        if (dialog.window != null && dialog.window!!.windowManager != null) {
            val window = dialog.window
            val display = window!!.windowManager.defaultDisplay
            // Fills size with the display's width and height in pixels, which the percentages
            // below scale.
            display.getSize(size)
            val screenWidth = size.x
            val screenHeight = size.y

            // Zero for both means wrap content, and only a zero height wraps the height. Any other
            // pair scales both sides, for example 96 and 96 on a 1080x2160 screen give 1036x2073
            // after integer division.
            if (widthPercent == 0 && heightPercent == 0) {
                window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else if (widthPercent > 0 && heightPercent == 0) {
                window.setLayout(
                    screenWidth * widthPercent / 100,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                window.setLayout(
                    screenWidth * widthPercent / 100,
                    screenHeight * heightPercent / 100
                )
            }

            // Keeps the resized window in the centre of the screen.
            window.setGravity(Gravity.CENTER)
        }
    }
}
