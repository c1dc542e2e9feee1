/*
 * Handles the skin tone step of registration. The host activity must implement EventListener, or
 * onAttach throws. All six tone buttons share one click listener, which writes the chosen
 * SkinColorType id into the fragment's own CustomerTable and enables Next. Next hands that same
 * table to the host with the USER_SKIN_TONE position, and Previous asks the host for the page
 * before.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.models.SkinColorType

class SkinToneFragment : Fragment() {

    // Member Variables
    private var listener : EventListener? = null
    /**
     * Only the skin color is set on this step before the table is handed to the listener.
     */
    private val customer = CustomerTable()

    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_skin_tone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Next stays disabled until a skin tone is chosen.
        val skinToneListener = View.OnClickListener { v ->
            customer.skinColor = when (v.id) {
                // Maps the tapped button's view id to its SkinColorType id. The else branch gives
                // NONE to any other view that shares this listener, although only the six tone
                // buttons are given it below.
                R.id.btnSG1 -> SkinColorType.SG1.id
                R.id.btnSG2 -> SkinColorType.SG2.id
                R.id.btnSG3 -> SkinColorType.SG3.id
                R.id.btnSG4 -> SkinColorType.SG4.id
                R.id.btnSG5 -> SkinColorType.SG5.id
                R.id.btnSG6 -> SkinColorType.SG6.id
                else -> SkinColorType.NONE.id
            }
            // Once enabled, Next is never disabled again; a later tap just overwrites skinColor.
            // Tapping SG2 then SG5 leaves SG5.id.
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = true
        }
        // Every tone button gets the same listener instance, so the choice always lands in the one
        // customer field.
        for (id in listOf(R.id.btnSG1, R.id.btnSG2, R.id.btnSG3, R.id.btnSG4, R.id.btnSG5, R.id.btnSG6)) {
            requireView().findViewById<Button>(id).setOnClickListener(skinToneListener)
        }

        //Next Button
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // The fragment's own customer object is passed, so the tone sent is the last one
            // tapped.
            listener?.onNextClicked(UserRegistrationActivity.USER_SKIN_TONE, customer)
        }

        //Previous Button
        requireView().findViewById<Button>(R.id.btnPrevious).setOnClickListener {
            listener?.onPreviousClicked()
        }
    }
}
