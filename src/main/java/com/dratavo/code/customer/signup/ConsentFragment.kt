/*
 * Wires the consent page of the registration flow to its host activity. The host must implement
 * EventListener, or onAttach throws. The checkbox drives whether Next is enabled. Next reports the
 * USER_CONSENT position to the host.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.database.tables.CustomerTable

/**
 * Last page: the customer is registered already; the analysis starts once the consent box is ticked.
 */
class ConsentFragment : Fragment() {

    // Member Variables
    private var listener : EventListener? = null

    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException at attach time when the host activity does not implement
        // EventListener.
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Checkbox
        requireView().findViewById<CheckBox>(R.id.cbIagree).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = isChecked
        }

        //Next Button
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // A new, empty CustomerTable is sent because this page sets no customer field.
            listener?.onNextClicked(UserRegistrationActivity.USER_CONSENT, CustomerTable())
        }
    }
}
