/*
 * Dialog for changing a password that asks for the old password, the new one and a repeat of the
 * new one. Save checks the three fields and passes the old and new values to onChangePassword. Any
 * problem is reported through onError as a localized message. The dialog does not close itself
 * after a successful save, so the caller decides when to dismiss it. It cannot be cancelled by
 * back or outside taps, and its fields are cleared whenever it is dismissed.
 */
package com.dratavo.code.admin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dratavo.code.R

class AdminChangePasswordDialog(
    val onChangePassword: (String, String) -> Unit = { _, _ -> },
    val onError: (String) -> Unit = {}) : DialogFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.admin_change_password_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One the system restores (rotation, process restore) has no callbacks, so it closes; the
        // screen's button opens its own again.
        if (savedInstanceState != null) dismiss()
        isCancelable = false

        initView()
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
    }

    // Returns true only when all three fields are non-empty and the new password equals the
    // repeat. For example, "old", "a", "b" sends the mismatch message and returns false. An empty
    // old password sends the input message instead. The old and new passwords are never compared
    // with each other.
    private fun validateFields(
        oldPassword: String, newPassword: String,
        rePassword: String
    ): Boolean {
        var isValidFields = false

        if (oldPassword.isNotEmpty() && newPassword.isNotEmpty() &&
            rePassword.isNotEmpty()) {
            if (newPassword != rePassword) {
                val errorMessage = getString(R.string.passwords_dont_match_msg)
                onError(errorMessage)
            } else {
                isValidFields = true
            }
        } else {
            val errorMessage = getString(R.string.input_password_msg)
            onError(errorMessage)
        }

        return isValidFields
    }

    // Clearing on dismiss keeps typed passwords from reappearing if the same instance is shown
    // again.
    override fun onDismiss(dialog: DialogInterface) {
        clearFields()
        super.onDismiss(dialog)
    }

    private fun clearFields() {
        requireView().findViewById<EditText>(R.id.edtOldPassword).setText("")
        requireView().findViewById<EditText>(R.id.edtNewPassword).setText("")
        requireView().findViewById<EditText>(R.id.edtRePassword).setText("")
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnSave -> {
                // The fields are read again after validation passes, so the callback gets the same
                // text that was checked.
                if (validateFields(requireView().findViewById<EditText>(R.id.edtOldPassword).text.toString(),
                        requireView().findViewById<EditText>(R.id.edtNewPassword).text.toString(),
                        requireView().findViewById<EditText>(R.id.edtRePassword).text.toString())) {
                    // No dismiss follows, so the dialog stays open until the caller closes it or
                    // the user taps Cancel.
                    onChangePassword(requireView().findViewById<EditText>(R.id.edtOldPassword).text.toString(),
                        requireView().findViewById<EditText>(R.id.edtNewPassword).text.toString())
                }
            }
            R.id.btnCancel -> dismiss()
        }
    }
}
