/*
 * Shows a dismissible dialog that pages through the two guide pages built by GuidePagerAdapter. A
 * circle indicator tracks the same pager, and a close button dismisses the dialog.
 */
package com.dratavo.code.cmaanalysis

import android.content.Context
import android.os.Bundle
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.dialog.BaseDialog

class GuidePagerDialog(context: Context): BaseDialog(context) {

    override val layoutId: Int = R.layout.guide_pager_dialog
    private lateinit var adapter: GuidePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = GuidePagerAdapter(context)
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        viewPager.adapter = adapter

        val indicator: CirclePageIndicator = findViewById(R.id.circlePageIndicator)
        // The second findViewById lookup returns the same ViewPager as above, so the indicator is
        // bound to a pager that already holds its adapter.
        indicator.setViewPager(findViewById(R.id.viewPager))

        val btnClose: Button = findViewById(R.id.btnClose)
        btnClose.setOnClickListener { dismiss() }
    }
}
