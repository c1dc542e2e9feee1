/*
 * Shows the full facial analysis intro screen. Its start button records whether the guideline
 * should appear again, then hands over to CameraActivity and closes this screen.
 */
package com.dratavo.code.ffaanalysis

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.dratavo.code.R
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedPref

class FfaActivity : NetworkConnectionActivity() {

    init {
        isCndpWifiActivity = true
    }

    override fun onGetContentViewResource(): Int = R.layout.ffa_activity

    override fun onInit() {
        super.onInit()

        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.full_facial_analysis)

        val btnStartAnalysis = findViewById<Button>(R.id.btnStartAnalysis)
        btnStartAnalysis.setSafeOnClickListener {
            // The button is disabled at once so that further taps cannot open a second camera
            // screen before this one finishes.
            btnStartAnalysis.isEnabled = false

            // Ticking the hide box stores false, so the guideline is not shown later.
            SharedPref.showFfaGuideline = !findViewById<CheckBox>(R.id.chkHideInFuture).isChecked
            startActivity(Intent(this, CameraActivity::class.java))
            finish()
        }
    }
}
