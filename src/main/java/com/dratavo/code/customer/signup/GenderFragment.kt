/*
 * Lets the user choose male or female by tapping one of two images and passes the choice to the
 * host activity as the USER_GENDER sign-up step. Each tap sets both images' backgrounds so that
 * only the chosen one shows its enabled drawable. The tap also enables Next and stores the
 * GenderType id in this fragment's own CustomerTable. Next then passes that customer to the host's
 * EventListener.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.customer.UserViewModel
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.models.GenderType

class GenderFragment : Fragment() {

    // Member Variables
    private var listener : EventListener? = null
    private val customer = CustomerTable()

    private lateinit var viewModel : UserViewModel

    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement EventListener throws here, so the Next and
        // Previous handlers always reach the host's step callbacks.
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)

        //Select male
        requireView().findViewById<ImageView>(R.id.male).setOnClickListener {
            // Both backgrounds are set on every tap, so switching from male to female and back
            // always leaves exactly one image highlighted.
            requireView().findViewById<ImageView>(R.id.female).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_female_disabled))
            requireView().findViewById<ImageView>(R.id.male).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_male_enabled))
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = true
            // A later tap overwrites this value, so the last image tapped is the gender sent on
            // Next.
            customer.gender   = GenderType.MALE.id
        }
        //Select female
        requireView().findViewById<ImageView>(R.id.female).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.female).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_female_enabled))
            requireView().findViewById<ImageView>(R.id.male).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_male_disabled))
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = true
            customer.gender   = GenderType.FEMALE.id
        }
        //Next Button
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            //Select next button
            listener?.onNextClicked(UserRegistrationActivity.USER_GENDER, customer)
        }

        //Previous Button
        requireView().findViewById<Button>(R.id.btnPrevious).setOnClickListener {
            // Going back only asks the host to step back; the chosen gender stays in this
            // fragment's customer.
            listener?.onPreviousClicked()
        }
    }
}
