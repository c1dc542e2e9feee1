/*
 * Reads an email address and a mobile number, keeps whichever of them pass validation, and passes
 * the customer to the host activity as the USER_PHONE_EMAIL sign-up step. Next is enabled or
 * disabled each time the agreement checkbox is toggled. Tapping the privacy text opens the admin
 * privacy dialog. When neither field is valid, the BaseFragment message dialog is shown instead of
 * advancing. The host must implement EventListener, which is checked at attach time.
 */
package com.dratavo.code.customer.signup

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationActivity
import com.dratavo.code.admin.AdminPrivacyDialog
import com.dratavo.code.customui.BaseFragment
import com.dratavo.code.database.tables.CustomerTable
import com.hbb20.CountryCodePicker
import java.util.regex.Pattern

class EmailMobileFragment : BaseFragment() {

    // Member Variables
    private var listener : EventListener? = null
    private val customer    = CustomerTable()
    /**
     * One dialog instance is kept for the fragment's lifetime and shown again on every tap of the
     * privacy text.
     */
    private val adminPrivacyDialog = AdminPrivacyDialog()

    //Activity can get access to the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is EventListener) context else throw ClassCastException("$context must implement EventListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Modify to SOFT_INPUT_ADJUST_PAN, used for showing keyboard
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        //Next Button
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {

            //At least 1 email or mobile number existed
            if (isEmailValid(requireView().findViewById<EditText>(R.id.txtEmail).text.toString()) ||
                isMobileValid(requireView().findViewById<EditText>(R.id.txtMobile).text.toString())) {

                // Each field is checked again on its own, so only a valid value is copied into the
                // customer, and an invalid field is left unset.
                if (isEmailValid(requireView().findViewById<EditText>(R.id.txtEmail).text.toString()))
                    customer.email = requireView().findViewById<EditText>(R.id.txtEmail).text.toString()
                if (isMobileValid(requireView().findViewById<EditText>(R.id.txtMobile).text.toString()))
                    // The stored number is the picker's code with its plus sign followed by the
                    // typed digits, e.g. "+44" and "7912345678" give "+447912345678".
                    customer.mobile = requireView().findViewById<CountryCodePicker>(R.id.spinCountryCode).getSelectedCountryCodeWithPlus() + requireView().findViewById<EditText>(R.id.txtMobile).text

                //Select next button
                listener?.onNextClicked(UserRegistrationActivity.USER_PHONE_EMAIL, customer)
            }
            else { //Message
                showMessageDialog(getString(R.string.email_mobile_error))
            }
        }

        //Checkbox
        requireView().findViewById<CheckBox>(R.id.cbIagree).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = isChecked
        }

        //Textview for privacy policy
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            adminPrivacyDialog.show(requireActivity().supportFragmentManager, "dialog_privacy_policy")
        }
    }

    private fun isEmailValid(email: String): Boolean {
        // Uses Android's built-in email pattern against the whole string, so leading or trailing
        // spaces make the check fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isMobileValid(mobile: String): Boolean {
        // Only 8 to 20 digits with nothing else are accepted, so "91234567" passes while
        // "+6591234567" or a number with spaces fails; the country code comes from the picker
        // instead.
        return Pattern.matches("^\\d{8,20}\$", mobile)
    }
}
