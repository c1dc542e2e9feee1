/*
 * Resizes the first child of the activity's R.id.container view to the height of the window's
 * visible display frame, on each global layout pass whose height differs from the last one
 * applied. The owner registers the one listener in onResume and removes it in onPause. onDestroy
 * drops the view references, so onResume must not follow onDestroy, because rootView is then null
 * and the !! throws.
 */
package com.dratavo.code.product.manager

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.dratavo.code.R
import timber.log.Timber

/**
 * Keeps the root view of the activity's container sized to the visible window area,
 * so the soft keyboard does not cover the layout.
 */
class AndroidBug5497Workaround {
    /**
     * A ViewTreeObserver can stop being alive, so onResume fetches a fresh one from rootView
     * before registering.
     */
    private var viewTreeObserver: ViewTreeObserver?
    private var contentContainer: ViewGroup
    private val rootViewLayout: FrameLayout.LayoutParams
    private var rootView: View? = null

    /**
     * Last height applied. Starting at 0 means the first callback resizes unless the visible
     * height is also 0.
     */
    private var usableHeightPrevious: Int = 0

    private val listener: ViewTreeObserver.OnGlobalLayoutListener
    private val contentAreaOfWindowBounds: Rect

    constructor(activity: Activity) {
        contentContainer = activity.findViewById(R.id.container) as ViewGroup
        rootView = contentContainer.getChildAt(0)
        rootViewLayout = rootView!!.layoutParams as FrameLayout.LayoutParams

        viewTreeObserver = rootView!!.viewTreeObserver

        listener = ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }
        contentAreaOfWindowBounds = Rect()
    }

    fun onResume() {
        if (viewTreeObserver == null || viewTreeObserver?.isAlive == false) {
            viewTreeObserver = rootView!!.viewTreeObserver
        }
        viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }

    fun onPause() {
        if (viewTreeObserver?.isAlive == true) {
            viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    fun onDestroy() {
        rootView = null
        viewTreeObserver = null
    }


    private fun possiblyResizeChildOfContent() {
        contentContainer.getWindowVisibleDisplayFrame(contentAreaOfWindowBounds)

        val usableHeightNow = contentAreaOfWindowBounds.height()

        Timber.d("usableHeightNow=$usableHeightNow")
        // Example: opening the keyboard changes the visible height from 1920 to 1100, so the child
        // is resized to 1100 and 1100 is stored. Later passes at 1100 do nothing until the height
        // changes again.
        if (usableHeightNow != usableHeightPrevious) {
            // Shrink the root view to the visible window area
            rootViewLayout.height = usableHeightNow
            Timber.d("contentAreaOfWindowBounds=" + contentAreaOfWindowBounds.left + "," + contentAreaOfWindowBounds.top + "," + contentAreaOfWindowBounds.right + "," + contentAreaOfWindowBounds.bottom)
            // Lays the child out at the frame bounds at once, then requestLayout makes the next
            // pass apply the new height from the layout params.
            rootView!!.layout(contentAreaOfWindowBounds.left, contentAreaOfWindowBounds.top, contentAreaOfWindowBounds.right, contentAreaOfWindowBounds.bottom)
            rootView!!.requestLayout()

            usableHeightPrevious = contentAreaOfWindowBounds.height()
        }
    }
}
