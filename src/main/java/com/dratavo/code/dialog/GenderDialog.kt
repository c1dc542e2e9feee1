/*
 * Lets the user choose male or female, or cancel, and reports the result through the Listener.
 * Both choice buttons share one handler that maps the view id to a GenderType, dismisses the
 * dialog and then calls onItemSelected. Cancel dismisses the dialog and calls onCancel.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dratavo.code.R
import com.dratavo.code.models.GenderType

class GenderDialog(context: Context, private val listener: Listener) : BaseDialog(context) {

    interface Listener {
        fun onCancel()
        fun onItemSelected(genderType: GenderType)
    }

    override val layoutId = R.layout.gender_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }

        // Ids other than the two choice buttons map to GenderType.NONE. The dialog is closed
        // before the listener runs.
        val onClickListener: (View) -> Unit = {
            val genderType = when (it.id) {
                R.id.btnMale -> GenderType.MALE
                R.id.btnFemale -> GenderType.FEMALE
                else -> GenderType.NONE
            }
            dismiss()
            listener.onItemSelected(genderType)
        }

        findViewById<Button>(R.id.btnMale).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnFemale).setOnClickListener {
            onClickListener(it)
        }
    }

}
