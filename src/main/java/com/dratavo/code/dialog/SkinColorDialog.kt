/*
 * Lets the user pick one of six skin color groups or cancel. The six color buttons share one click
 * handler, which maps the clicked view id to a SkinColorType, closes the dialog and reports the
 * choice through Listener. The cancel button closes the dialog and calls onCancel.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.dratavo.code.R
import com.dratavo.code.models.SkinColorType

class SkinColorDialog (context: Context, private val listener: Listener) : BaseDialog(context) {
	override val layoutId: Int
			get() = R.layout.skin_color_dialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Cancel closes the dialog before notifying the listener.
		findViewById<Button>(R.id.btnCancel).setOnClickListener {
			dismiss()
			listener.onCancel()
		}
		// This local shadows the listener property with a bound reference to its onItemSelected.
		val listener = listener::onItemSelected
		// An id that matches none of the six buttons yields SkinColorType.NONE instead of failing,
		// and the dialog still closes and reports that value.
		val onClickListener = { view: View ->
			val skinColorType = when (view.id) {
				com.dratavo.kiosk.myskin.R.id.btnSG1 -> SkinColorType.SG1
				com.dratavo.kiosk.myskin.R.id.btnSG2 -> SkinColorType.SG2
				com.dratavo.kiosk.myskin.R.id.btnSG3 -> SkinColorType.SG3
				com.dratavo.kiosk.myskin.R.id.btnSG4 -> SkinColorType.SG4
				com.dratavo.kiosk.myskin.R.id.btnSG5 -> SkinColorType.SG5
				com.dratavo.kiosk.myskin.R.id.btnSG6 -> SkinColorType.SG6
				else -> SkinColorType.NONE
			}

			dismiss()
			listener(skinColorType)
		}
		findViewById<Button>(R.id.btnSG1).setOnClickListener { onClickListener(it) }
		findViewById<Button>(R.id.btnSG2).setOnClickListener { onClickListener(it) }
		findViewById<Button>(R.id.btnSG3).setOnClickListener { onClickListener(it) }
		findViewById<Button>(R.id.btnSG4).setOnClickListener { onClickListener(it) }
		findViewById<Button>(R.id.btnSG5).setOnClickListener { onClickListener(it) }
		findViewById<Button>(R.id.btnSG6).setOnClickListener { onClickListener(it) }
	}

	/**
	 * For each click on a color or cancel button, exactly one of these callbacks runs, and only
	 * after dismiss().
	 */
	interface Listener {
		fun onCancel()
		fun onItemSelected(skinColorType: SkinColorType)
	}
}
