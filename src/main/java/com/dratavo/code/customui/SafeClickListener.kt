/*
 * Click listener that ignores clicks arriving within defaultInterval milliseconds of the last
 * accepted click.
 */
package com.dratavo.code.customui

import android.os.SystemClock
import android.view.View

/**
 * Helper class to prevent double clicking
 */
class SafeClickListener(private var defaultInterval: Int = 1000,
                        private val onSafeClick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Uses the monotonic elapsedRealtime clock, and ignored clicks do not restart the
        // interval.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
