/*
 * Shows a message dialog with up to three buttons, an optional subtitle and an info icon that
 * opens a sliding popup. The constructor arguments are only read in onCreate. There, empty texts
 * either get default strings or hide their views, and line breaks in the message become HTML
 * breaks before the message is rendered. When showTimer is set, the first button stays disabled
 * during a ten-second countdown and is enabled again when it ends. Every button dismisses the
 * dialog before calling its optional listener, so the listener runs after the dialog has closed.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R

class DeviceConnectionMessageDialog(
    context: Context,
    private val message: String,
    private var title: String = "",
    private var subTitle: String = "",
    private var firstButtonText: String = "",
    private val secondButtonText: String = "",
    private val thirdButtonText: String = "",
    private val firstButtonOnClickListener: View.OnClickListener? = null,
    private val secondButtonOnClickListener: View.OnClickListener? = null,
    private val thirdButtonOnClickListener: View.OnClickListener? = null,
    private val showTimer: Boolean = false
) : BaseDialog(context) {

    override val layoutId = R.layout.device_connection_message_dialog

    /**
     * Seconds shown on the first button during the countdown. Each onTick prints it and then
     * decrements it, so the first tick shows "(10 seconds)" and leaves 9.
     */
    var counter = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty title falls back to the notice string.
        if (title.isEmpty()) {
            title = context.resources.getString(R.string.notice)
        }

        // An empty subtitle hides its view rather than getting a default text.
        if (subTitle.isEmpty()) {
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }

        if (firstButtonText.isEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        // The timer path replaces any title the caller passed with the notice string and makes
        // sure the title view is visible.
        if (showTimer) {
            title = context.resources.getString(R.string.notice)
            findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnFirst).isEnabled = false
            // Keeps the first button disabled for ten seconds while showing the remaining time
            object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<Button>(R.id.btnFirst).text = "$firstButtonText ($counter seconds)"
                    counter--
                }

                /**
                 * When the countdown ends, the plain label comes back, the button is enabled and
                 * it gets the rounded_button_selector background.
                 */
                override fun onFinish() {
                    findViewById<Button>(R.id.btnFirst).isEnabled = true
                    findViewById<Button>(R.id.btnFirst).text = firstButtonText
                    findViewById<Button>(R.id.btnFirst).background = ContextCompat.getDrawable(context, R.drawable.rounded_button_selector)
                }
            }.start()
        }

        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtSubTitle).text = subTitle
        // HTML parsing treats raw newlines as ordinary whitespace, so they are turned into <br/>
        // tags first. Markup already in the message is also rendered, so "<b>A</b>\nB" shows a
        // bold A above B.
        val htmlFormattedMessage = message.replace("\n", "<br/>")
        findViewById<TextView>(R.id.txtMessage).text = HtmlCompat.fromHtml(htmlFormattedMessage,HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<Button>(R.id.btnFirst).text = firstButtonText
        findViewById<Button>(R.id.btnSecond).text = secondButtonText
        findViewById<Button>(R.id.btnThird).text = thirdButtonText

        // Without a second button text, the animation and the whole second-button container are
        // hidden together. The third button below is hidden on its own.
        if (secondButtonText.isEmpty()) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clSecondButton).visibility = View.GONE
        }

        if (thirdButtonText.isEmpty()) {
            findViewById<Button>(R.id.btnThird).visibility = View.GONE
        }

        // The dialog is dismissed before the listener is called. A null listener just closes the
        // dialog.
        findViewById<Button>(R.id.btnFirst).setOnClickListener {
            dismiss()
            firstButtonOnClickListener?.onClick(it)
        }
        findViewById<Button>(R.id.btnSecond).setOnClickListener {
            dismiss()
            secondButtonOnClickListener?.onClick(it)
        }
        findViewById<Button>(R.id.btnThird).setOnClickListener {
            dismiss()
            thirdButtonOnClickListener?.onClick(it)
        }
        // The info icon does not dismiss the dialog. It opens a popup on top of it.
        findViewById<ImageView>(R.id.ivDeviceInfo).setOnClickListener {
            showInfoAlert()
        }
    }

    /**
     * Inflates the info layout into a wrap-content PopupWindow and shows it near the bottom of the
     * window that holds the info icon.
     */
    private fun showInfoAlert() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_window_device_connection_info, null)
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val popupWindow = PopupWindow(popupView, width, height)

        // Elevation and the slide transitions are only set on API levels that provide them, so
        // older devices show a plain popup.
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.elevation = 10.0f
        }

        // The popup slides in from the bottom edge and slides out toward the right.
        if (Build.VERSION.SDK_INT >= 23) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.BOTTOM
            popupWindow.enterTransition = slideIn

            val slideOut = Slide()
            slideOut.slideEdge = Gravity.RIGHT
            popupWindow.exitTransition = slideOut
        }

        // Making the popup focusable lets it take input focus away from the dialog while it is
        // shown.
        popupWindow.isFocusable = true
        // Animates layout changes under the dialog's root card on the next frame.
        TransitionManager.beginDelayedTransition(findViewById<CardView>(R.id.root_layout))
        // With Gravity.BOTTOM, y = 90 places the popup 90 pixels above the bottom edge of the
        // window that holds the icon.
        popupWindow.showAtLocation(findViewById<ImageView>(R.id.ivDeviceInfo), Gravity.BOTTOM, 0, 90)

    }

}
