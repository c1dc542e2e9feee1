/*
 * Collects a birth date from a DatePicker and passes it to the host activity as one step of the
 * sign-up flow. When Next is tapped, the date is written into this fragment's own CustomerTable as
 * a zero-padded year-month-day string. That customer is then passed on with the USER_BIRTH_DATE
 * step constant.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.database.tables.CustomerTable
import timber.log.Timber

class BirthYearFragment : Fragment() {

    // Member Variables
    private var listener : EventListener? = null
    private val customer = CustomerTable()

    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement EventListener throws here, so the button
        // callbacks can always reach the host's step handlers.
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_birth_year, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            val datePicker: DatePicker? = requireView().findViewById<DatePicker>(R.id.datePicker)
            // DatePicker months start at 0, hence the +1; for year 1990, month 0 and day 5 this
            // builds "1990-01-05".
            customer.birthDate = "${datePicker!!.year}-${String.format("%02d", datePicker.month + 1)}-${String.format("%02d", datePicker.dayOfMonth)}"
            Timber.d("datePicker = ${customer.birthDate}")

            //Select next button
            listener?.onNextClicked(UserRegistrationActivity.USER_BIRTH_DATE, customer)
        }

        //Previous Button
        requireView().findViewById<Button>(R.id.btnPrevious).setOnClickListener {
            // Going back only asks the host to step back; the stored date stays as it was.
            listener?.onPreviousClicked()
        }
    }
}
