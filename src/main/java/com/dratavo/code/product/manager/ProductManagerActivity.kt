/*
 * Hosts ProductManagerFragment in R.id.container and hides the header indicators this screen does
 * not use. It turns the fragment's save callbacks into a loading dialog, then a finish on success
 * or an error dialog on failure. It also forwards resume, pause and destroy to an
 * AndroidBug5497Workaround, so the resize listener is registered only while the activity is
 * resumed.
 */
package com.dratavo.code.product.manager

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.network.NetworkConnectionActivity
import timber.log.Timber

class ProductManagerActivity : NetworkConnectionActivity(), ProductManagerFragment.ProductManagerFragmentListener {
    override fun onGetContentViewResource() = R.layout.product_manager_activity
    private var keyBoardBugWorkaround: AndroidBug5497Workaround? = null

    override fun onInit() {
        Timber.d(" ")
        super.onInit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ProductManagerFragment.newInstance())
                .commit()
        }

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.product_recommendation)
        findViewById<ImageView>(R.id.imgBleConnectionState).visibility = View.GONE
        findViewById<ImageView>(R.id.imgWifiConnectionState).visibility = View.GONE
        findViewById<TextView>(R.id.txtBatteryLevel).visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Built in onStart because the constructor reads child 0 of R.id.container, which is the
        // fragment's view by then. Each start replaces the previous instance.
        keyBoardBugWorkaround = AndroidBug5497Workaround(this)
    }

    override fun onSaveStart() {
        showLoadingDialog(false)
    }

    override fun onSaveSuccess() {
        hideLoadingDialog()
        finish()
    }

    override fun onSaveError() {
        hideLoadingDialog()
        // Every failed save shows this same image-required message.
        val message = getString(R.string.product_image_required)
        showMessageDialog(message)
    }

    override fun onResume() {
        super.onResume()
        keyBoardBugWorkaround?.onResume()
    }

    override fun onPause() {
        // The listener is removed before super.onPause runs.
        keyBoardBugWorkaround?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        keyBoardBugWorkaround?.onDestroy()
        super.onDestroy()
    }
}
