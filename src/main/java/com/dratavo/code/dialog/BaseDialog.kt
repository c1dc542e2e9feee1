/*
 * Sets up the shared window for every dialog subclass: the window has no title, the content comes
 * from the subclass's layoutId, the background is transparent, and neither back nor an outside
 * touch closes the dialog.
 */
package com.dratavo.code.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

abstract class BaseDialog(context: Context) : Dialog(context) {

    protected abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

}
