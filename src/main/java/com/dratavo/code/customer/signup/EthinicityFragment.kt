/*
 * Lets the user pick one ethnicity from a set of radio buttons and passes it to the host activity
 * as the USER_ETHNICITY sign-up step. One click listener is shared by all seven buttons. It
 * enables Next and maps the clicked view's id to an EthnicityType id, which it stores in this
 * fragment's own CustomerTable. Next sends that customer to the host's EventListener, and Previous
 * asks the host to step back.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.models.EthnicityType

class EthinicityFragment : Fragment() {

    // Member Variables
    private var listener : EventListener? = null
    private val customer = CustomerTable()


    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement EventListener throws here, so the step
        // callbacks below always have a host to reach.
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ethinicity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Onclick for radio button
        val ethnicityListener : View.OnClickListener? = View.OnClickListener { v ->
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = true

            // The clicked view's id decides the stored value; any id outside the seven listed
            // falls through to EthnicityType.NONE.
            customer.ethnicity = when(v!!.id) {
                R.id.btnSEAsian -> EthnicityType.SE_ASIAN.id
                R.id.btnAsianEast -> EthnicityType.ASIAN_EAST.id
                R.id.btnCaucasian -> EthnicityType.CAUCASIAN.id
                R.id.btnDarkSkins -> EthnicityType.DARK_SKIN.id
                R.id.btnHispanic -> EthnicityType.HISPANIC.id
                R.id.btnMiddleEast -> EthnicityType.MIDDLE_EAST.id
                R.id.btnSouthAsian -> EthnicityType.SOUTH_ASIAN.id
                else -> EthnicityType.NONE.id
            }
        }

        // The same listener instance is set on every button, so adding a choice needs both a new
        // branch in the mapping above and a new line here.
        requireView().findViewById<RadioButton>(R.id.btnSEAsian).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnAsianEast).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnCaucasian).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnDarkSkins).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnHispanic).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnMiddleEast).setOnClickListener(ethnicityListener)
        requireView().findViewById<RadioButton>(R.id.btnSouthAsian).setOnClickListener(ethnicityListener)

        //Next Button
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            //Select next button
            listener?.onNextClicked(UserRegistrationActivity.USER_ETHNICITY, customer)
        }

        //Previous Button
        requireView().findViewById<Button>(R.id.btnPrevious).setOnClickListener {
            // Going back only asks the host to step back; the chosen ethnicity stays in this
            // fragment's customer and is not cleared.
            listener?.onPreviousClicked()
        }
    }
}
