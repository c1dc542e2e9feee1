/*
 * Shows a plain notice dialog with a title, an optional subtitle, an HTML-formatted message and up
 * to three buttons, all filled in onCreate. An empty title falls back to the notice string and an
 * empty first label falls back to the ok string. Buttons with an empty label are hidden, and each
 * button closes the dialog before its optional listener runs.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.dratavo.code.R

class MessageDialog(
		context: Context,
		private val message: String,
		private var title: String = "",
	    private var subTitle: String = "",
	    private var firstButtonText: String = "",
		private val secondButtonText: String = "",
	    private val thirdButtonText: String = "",
		private val firstButtonOnClickListener: View.OnClickListener? = null,
		private val secondButtonOnClickListener: View.OnClickListener? = null,
		private val thirdButtonOnClickListener: View.OnClickListener? = null
) : BaseDialog(context) {
	override val layoutId: Int
			get() = R.layout.message_dialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// An empty title becomes R.string.notice before it is shown.
		if (title.isEmpty())
			title = context.resources.getString(R.string.notice)

		// The subtitle view is hidden when its text is empty, but it still receives that empty
		// text below.
		if (subTitle.isEmpty())
			findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE

		// The first button always stays visible, labelled R.string.ok when no text was given.
		if (firstButtonText.isEmpty())
			firstButtonText = context.resources.getString(R.string.ok)

		findViewById<TextView>(R.id.txtTitle).text = title
		findViewById<TextView>(R.id.txtSubTitle).text = subTitle
		// Line breaks are turned into <br/> because HTML parsing collapses them: "a\nb" becomes
		// "a<br/>b" and shows two lines. Any other markup in message is interpreted too, so
		// literal "<" or "&" must be escaped by the caller.
		findViewById<TextView>(R.id.txtMessage).text = HtmlCompat.fromHtml(message.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
		findViewById<Button>(R.id.btnFirst).text = firstButtonText
		findViewById<Button>(R.id.btnSecond).text = secondButtonText
		findViewById<Button>(R.id.btnThird).text = thirdButtonText

		// A listener passed for a button with an empty label is unreachable, because that button
		// is hidden.
		if (secondButtonText.isEmpty())
			findViewById<Button>(R.id.btnSecond).visibility = View.GONE
		if (thirdButtonText.isEmpty())
			findViewById<Button>(R.id.btnThird).visibility = View.GONE

		// The dialog is dismissed before the optional listener is invoked; a null listener simply
		// closes it.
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
