/*
 * Shows a notice dialog that plays a success or failure Lottie animation above a title, an
 * optional subtitle, a message and up to three buttons. Every view is filled once in onCreate from
 * the constructor values, with defaults for an empty title or first-button label. Each button
 * closes the dialog first and then calls its optional listener.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R

class LottieDialog(
		context: Context,
		private val message: String,
		private val isSuccess: Boolean,
		private var title: String = "",
	    private val subTitle: String = "",
	    private var firstButtonText: String = "",
		private val secondButtonText: String = "",
	    private val thirdButtonText: String = "",
		private val firstButtonOnClickListener: View.OnClickListener? = null,
		private val secondButtonOnClickListener: View.OnClickListener? = null,
		private val thirdButtonOnClickListener: View.OnClickListener? = null
) : BaseDialog(context) {
	override val layoutId: Int
			get() = R.layout.lottie_dialog

	/**
	 * Every view lookup below needs the layout to be in place by the time super.onCreate returns,
	 * so that call must stay first.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// isSuccess alone picks the asset: true loads checkmark.json and false loads
		// wrongmark.json, and either one starts playing at once.
		if (isSuccess) {
			findViewById<LottieAnimationView>(R.id.lottieAnimationView).setAnimation("checkmark.json")
			findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
		} else {
			findViewById<LottieAnimationView>(R.id.lottieAnimationView).setAnimation("wrongmark.json")
			findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
		}

		// title is a var so that an empty value can be replaced before it is written to txtTitle;
		// passing "" shows the R.string.notice text.
		if (title.isEmpty())
			title = context.resources.getString(R.string.notice)

		// An empty subtitle only hides the view; its empty text is still assigned below.
		if (subTitle.isEmpty())
			findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE

		// The first button is never hidden, because an empty label falls back to R.string.ok, so
		// the dialog always has a way to close.
		if (firstButtonText.isEmpty())
			firstButtonText = context.resources.getString(R.string.ok)

		findViewById<TextView>(R.id.txtTitle).text = title
		findViewById<TextView>(R.id.txtSubTitle).text = subTitle
		findViewById<TextView>(R.id.txtMessage).text = message
		findViewById<Button>(R.id.btnFirst).text = firstButtonText
		findViewById<Button>(R.id.btnSecond).text = secondButtonText
		findViewById<Button>(R.id.btnThird).text = thirdButtonText

		// The second and third buttons are hidden whenever their label is empty, even if a
		// listener was passed, so such a listener can never fire.
		if (secondButtonText.isEmpty())
			findViewById<Button>(R.id.btnSecond).visibility = View.GONE
		if (thirdButtonText.isEmpty())
			findViewById<Button>(R.id.btnThird).visibility = View.GONE

		// dismiss() runs before the listener, so the listener acts on an already closing dialog; a
		// null listener makes the button just close it.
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
	}
}
