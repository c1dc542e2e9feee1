/*
 * A sign-up dialog that reads the email and password fields and passes them to onSignUp only after
 * validateFields accepts them. Each rejection is reported through onError with a string-resource
 * message, and nothing else happens. The link text only dismisses the dialog.
 */
package com.dratavo.code.admin

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog
import kotlinx.android.synthetic.main.admin_sign_up_dialog.*

class AdminSignUpDialog(
  context: Context,
  val onSignUp: (String, String) -> Unit,
  val onError: (String) -> Unit
) : BaseDialog(context) {
  override val layoutId: Int = R.layout.admin_sign_up_dialog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    initView()
  }

  private fun initView() {
    btnSignUp.setOnClickListener {
      if (validateFields(
          edtEmail.text.toString(),
          edtPassword.text.toString()
        )
      ) {
        // The field text is read again here instead of reusing the validated values.
        onSignUp(edtEmail.text.toString(), edtPassword.text.toString())
      }
    }

    txtLogin.setOnClickListener {
      dismiss()
    }
  }

  // The checks run in order (empty email, empty password, then email format), so only the first
  // failure is reported.
  private fun validateFields(email: String, password: String): Boolean {
    if (email.isEmpty()) {
      onError(context.getString(R.string.input_email_msg))
      return false
    }

    if (password.isEmpty()) {
      onError(context.getString(R.string.input_password_msg))
      return false
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      onError(context.getString(R.string.invalid_email))
      return false
    }

    return true
  }
}
