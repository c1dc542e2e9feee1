/*
 * Hosts a camera QR scanner that reads a device code, parses it with DeviceTable.fromQRCodeString
 * and opens the matching activation screen, passing the raw text as an extra. onInit builds the
 * scanner view and adds it to the content frame. onResume registers this activity as the result
 * handler and starts the camera, and onPause, onStop and onDestroy stop it again. An unrecognised
 * code shows a toast and resumes the preview after two seconds. The manual-input, cancel and home
 * buttons all leave the screen.
 */
package com.dratavo.code.customui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.dratavo.code.R
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.setup.CmaDeviceActivationActivity
import com.dratavo.code.device.setup.CndpDeviceActivationActivity
import com.dratavo.code.models.DeviceType
import com.google.zxing.Result

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

import timber.log.Timber

class QrScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private lateinit var scannerView: ZXingScannerView

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_activation)
        setupToolbar()

        val contentFrame = findViewById<ViewGroup>(R.id.content_frame)

        // Anonymous subclass swaps the library's default viewfinder overlay for
        // CustomViewFinderView, which makes the scan frame square.
        scannerView = object : ZXingScannerView(this) {
            override fun createViewFinderView(context: Context): IViewFinder? {
                return CustomViewFinderView(context)
            }
        }

        contentFrame.addView(scannerView)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnManualInput).setOnClickListener {
            startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering on every resume pairs with onStop clearing the handler, so scan results are
        // delivered only between these two callbacks.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun onStop() {
        super.onStop()
        scannerView.setResultHandler(null)
        scannerView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports RESULT_OK with an empty Intent to a caller that used startActivityForResult,
        // however the screen was closed.
        setResult(Activity.RESULT_OK, Intent())
        scannerView.stopCameraPreview()
        scannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        val qrCodeString = rawResult.text
        Timber.d("rawResult=$rawResult, qrCodeString=$qrCodeString")

        // Only the parsed deviceType picks the next screen; the activation activities receive the
        // unparsed string.
        val dt = DeviceTable.fromQRCodeString(qrCodeString)
        when (dt.deviceType) {
            // CMA codes go to CmaDeviceActivationActivity, while CND and CDP share
            // CndpDeviceActivationActivity; every other type reaches the else branch.
            DeviceType.CND, DeviceType.CDP, DeviceType.CMA -> {
                val intent = if (dt.deviceType == DeviceType.CMA)
                    Intent(this, CmaDeviceActivationActivity::class.java)
                else
                    Intent(this, CndpDeviceActivationActivity::class.java)

                intent.putExtra(EXTRA_QR_CODE_STRING, qrCodeString)
                startActivity(intent)
                scannerView.stopCamera()
                finish()
            }
            else -> {
                Toast.makeText(this, resources.getString(R.string.invalid_qr_code),
                    Toast.LENGTH_LONG).show()
                // Resume scanning after a short delay so the toast can be read
                Handler().postDelayed({
                    // Passing this re-attaches the result handler, so the next decoded code comes
                    // back to handleResult.
                    scannerView.resumeCameraPreview(this)}, 2000)
            }
        }
    }

    private fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onGetContentViewResource() = R.layout.qr_scanner_activity

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Overlay drawn above the camera preview; it forces a square framing rectangle and prepares a
     * white anti-aliased paint sized in sp.
     */
    private class CustomViewFinderView : ViewFinderView {
		
		companion object {
			const val TEXT_SIZE_SP = 20
		}
		
        val paint: Paint = Paint()

		/**
		 * Both constructors call init, so the paint is configured whichever one creates the view.
		 */
		constructor(context: Context?) : super(context) {
			init()
		}
		
		constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
			init()
			
		}

        private fun init() {
            paint.color = Color.WHITE
			paint.isAntiAlias = true
			// Converting sp to pixels follows the display density and font scale; for example, 20
			// sp at a scaled density of 2 gives 40 px.
			val textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_SP.toFloat(), resources.displayMetrics)
			paint.textSize = textPixelSize
			setSquareViewFinder(true)
        }

        public override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
        }

        private fun drawTradeMark(canvas: Canvas) {
            var textPosY: Float
			val textPosX: Float
            val framingRect = framingRect
            
			if (framingRect != null) {
				// Draw text right below the scanner area
				textPosY = (framingRect.bottom + paint.textSize + 10)
				textPosX = framingRect.left.toFloat()
			} else {
				textPosY = 10f
				textPosX = (canvas.height - paint.textSize - 10)
			}
            canvas.drawText(resources.getString(R.string.scan_qr_code),
					textPosX, textPosY, paint)
        }
    }

    companion object {
        /**
         * Key under which the raw QR text is handed to the activation activities.
         */
        const val EXTRA_QR_CODE_STRING = "EXTRA_QR_CODE_STRING"
    }
}
