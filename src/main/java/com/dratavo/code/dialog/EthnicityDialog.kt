/*
 * Lets the user pick one of seven ethnicity options or cancel, and reports the result through the
 * Listener passed in. Every option button goes to one shared handler. That handler maps the
 * clicked view's id to an EthnicityType, dismisses the dialog and then calls onItemSelected.
 * Cancel dismisses the dialog and calls onCancel.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dratavo.code.R
import com.dratavo.code.models.EthnicityType

class EthnicityDialog(context: Context, private val listener: Listener) : BaseDialog(context) {

    interface Listener {
        fun onCancel()
        fun onItemSelected(ethnicityType: EthnicityType)
    }

    override val layoutId = R.layout.ethnicity_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }

        // Maps a view id to its type. Any id without a branch gives EthnicityType.NONE, so a
        // button wired to this handler without a matching branch reports NONE.
        val onClickListener: (View) -> Unit = {
            val ethnicityType = when (it.id) {
                R.id.btnSEAsian -> EthnicityType.SE_ASIAN
                R.id.btnAsianEast -> EthnicityType.ASIAN_EAST
                R.id.btnSouthAsian -> EthnicityType.SOUTH_ASIAN
                R.id.btnCaucasian -> EthnicityType.CAUCASIAN
                R.id.btnDarkSkins -> EthnicityType.DARK_SKIN
                R.id.btnHispanic -> EthnicityType.HISPANIC
                R.id.btnMiddleEast -> EthnicityType.MIDDLE_EAST
                else -> EthnicityType.NONE
            }
            dismiss()
            listener.onItemSelected(ethnicityType)
        }

        // Each button passes its own view to the handler, which tells the buttons apart only by
        // id, so the order of wiring does not matter.
        findViewById<Button>(R.id.btnSEAsian).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnAsianEast).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnCaucasian).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnDarkSkins).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnHispanic).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnMiddleEast).setOnClickListener {
            onClickListener(it)
        }
        findViewById<Button>(R.id.btnSouthAsian).setOnClickListener {
            onClickListener(it)
        }
    }

}
