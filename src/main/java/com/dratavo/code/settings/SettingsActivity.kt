/*
 * Serves as a hub of buttons that each open another screen, show a dialog or run an action. All
 * wiring happens once, in onInit, through setOnClickListeners. Device setup has two checks: an
 * admin must be logged in, and a device selection must exist. If no selection exists, a dialog
 * offers device activation instead. Some handlers call finish after launching, so going back skips
 * this screen, while others leave it on the back stack.
 */
package com.dratavo.code.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.admin.AdminProfileEditActivity
import com.dratavo.code.crm.CustomerManagementActivity
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.device.setup.CndpDeviceActivationActivity
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.dialog.InternetConnectionDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.product.manager.ProductManagerActivity
import com.dratavo.code.settings.professionaldevices.ProfessionalDevicesActivity
import com.dratavo.code.utils.SharedPref

class SettingsActivity : BaseActivity() {
    override fun onGetContentViewResource(): Int {
        return R.layout.settings_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.settings)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btnDeviceSetup).setOnClickListener {
            // The login check runs first, so a logged-out user sees the login message even when no
            // device is selected.
            if (!SharedPref.isAdminLoggedIn()) {
                showMessageDialog(
                    getString(R.string.login_to_activate)
                )
            } else {
                if (SharedPref.hasDeviceSelection().not()) {
                    showNoDeviceFoundDialog()
                } else {
                    startActivity(Intent(this, DeviceSetupActivity::class.java))
                    // Finishing removes settings from the back stack, unlike the language,
                    // profile, CRM, product and general options buttons, which keep it.
                    finish()
                }
            }
        }

        findViewById<Button>(R.id.btnLanguage).setOnClickListener {
            startActivity(Intent(this, LanguageActivity::class.java))
        }

        findViewById<Button>(R.id.btnUserProfile).setOnClickListener {
            startActivity(AdminProfileEditActivity.newIntent(this, true))
        }

        findViewById<Button>(R.id.btnProfessionalDevices).setOnClickListener {
            startActivity(Intent(this, ProfessionalDevicesActivity::class.java))
            finish()
        }

        findViewById<Button>(R.id.btnUpgrade).setOnClickListener {
            // Opens the contact page through an ACTION_VIEW intent, handled by whichever app
            // resolves web links. Finishing afterwards means coming back to the app does not land
            // on settings.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://vendor.example/contact-us")
                )
            )
            finish()
        }

        findViewById<Button>(R.id.btnCRM).setOnClickListener {
            startActivity(Intent(this, CustomerManagementActivity::class.java))
        }

        findViewById<Button>(R.id.btnProductRecommendation).setOnClickListener {
            startActivity(Intent(this, ProductManagerActivity::class.java))
        }

        findViewById<Button>(R.id.btnLogOut).setOnClickListener {
            // The admin session is cleared before the login screen opens, so that screen starts
            // with no admin logged in.
            SharedPref.logoutAdmin()
            openAdminLoginActivity()
        }

        findViewById<Button>(R.id.btnInternetConnection).setOnClickListener {
            InternetConnectionDialog(this, true).show()
        }

        findViewById<Button>(R.id.btnDebug).setOnClickListener {
            startActivity(Intent(this, DebugActivity::class.java))
            // Like professional devices and upgrade, the debug screen replaces settings rather
            // than stacking on it.
            finish()
        }
        findViewById<Button>(R.id.btnGeneralSettings).setOnClickListener {
            startActivity(Intent(this, GeneralOptionsActivity::class.java))
        }
    }

    /**
     * Reached from the device setup button when an admin is logged in but no device is selected.
     * OK leads to device activation, and no listener is given here for cancel.
     */
    private fun showNoDeviceFoundDialog() {
        val title = getString(R.string.device_setup)
        val message = getString(R.string.no_device_found)
        val ok = getString(R.string.input_device)
        val cancel = getString(R.string.cancel)
        val okOnClickListener = View.OnClickListener {
            // This activity is not finished, so backing out of activation returns to settings.
            startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
        }

        // The empty strings fill parameters of MessageDialog that this dialog leaves unset; the
        // order of the arguments is positional and must follow its constructor.
        MessageDialog(
            this,
            message,
            title,
            "",
            ok,
            cancel,
            "",
            okOnClickListener
        ).show()
    }
}
