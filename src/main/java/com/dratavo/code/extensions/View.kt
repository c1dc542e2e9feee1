/*
 * Wraps the given handler in a SafeClickListener and installs that as the view's click listener.
 */
package com.dratavo.code.extensions

import android.view.View

import com.dratavo.code.customui.SafeClickListener

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
