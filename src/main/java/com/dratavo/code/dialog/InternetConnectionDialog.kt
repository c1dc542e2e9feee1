/*
 * Asks whether mobile data may be used and whether these options should keep being shown, with
 * both answers stored through SharedPref. onCreate loads the saved values into the radio buttons
 * and the checkbox. OK writes the values back, closes the dialog and then calls the mobile-data or
 * Wi-Fi listener that matches the choice. Cancel closes the dialog without saving anything.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.utils.SharedPref

class InternetConnectionDialog(
    context: Context,
    private val launchedFromSettings: Boolean = false,
    private val mobileDataButtonOnClickListener: View.OnClickListener? = null,
    private val wifiButtonOnClickListener: View.OnClickListener? = null,
    private val cancelButtonOnClickListener: View.OnClickListener? = null
) : BaseDialog(context) {

    override val layoutId = R.layout.internet_connection_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The mobile-data radio reflects a stored preference that allows mobile data, and the
        // Wi-Fi radio reflects a stored NONE.
        findViewById<RadioButton>(R.id.btnMobileData).isChecked = SharedPref.getInternetConnectionPref().isMobileDataAllowed()
        findViewById<RadioButton>(R.id.btnWifi).isChecked = SharedPref.getInternetConnectionPref().isNone()
        findViewById<CheckBox>(R.id.chkShowInternetConnectionOptions).isChecked = SharedPref.showInternetConnectionOptions

        // When the dialog is opened from settings, OK is relabelled as save and the hint about
        // changing this later in settings is hidden.
        if (launchedFromSettings) {
            findViewById<Button>(R.id.btnOK).text = context.resources.getText(R.string.save)
            findViewById<TextView>(R.id.txtChangeInSettings).visibility = View.GONE
        }

        // Only two values are ever written: ALLOW_MOBILE_DATA when that radio is checked, and NONE
        // otherwise.
        findViewById<Button>(R.id.btnOK).setOnClickListener {
            SharedPref.showInternetConnectionOptions = findViewById<CheckBox>(R.id.chkShowInternetConnectionOptions).isChecked
            SharedPref.setInternetConnectionPreference(if (findViewById<RadioButton>(R.id.btnMobileData).isChecked) InternetConnectionPreference.ALLOW_MOBILE_DATA else InternetConnectionPreference.NONE)
            dismiss()
            // The listener is chosen from the same radio state that was just saved.
            if (findViewById<RadioButton>(R.id.btnMobileData).isChecked) {
                mobileDataButtonOnClickListener?.onClick(it)
            } else {
                wifiButtonOnClickListener?.onClick(it)
            }
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            cancelButtonOnClickListener?.onClick(it)
        }
    }

}
