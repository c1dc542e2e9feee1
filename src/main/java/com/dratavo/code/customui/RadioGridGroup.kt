/*
 * Replaces RadioGroup's linear measuring and placing with a grid. onMeasure and onLayout walk the
 * visible children in the same order, so a child's row and column come out the same in both. GONE
 * children take no cell.
 */
package com.dratavo.code.customui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup

/**
 * A RadioGroup (one button checked at a time, check(id)) that lays its buttons out as a grid of
 * COLUMNS equal columns, row by row.
 */
class RadioGridGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    companion object {
        private const val COLUMNS = 3
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division: a width of 301 with no padding gives cells of 100, and the spare pixel
        // is left at the right.
        val cellWidth = (width - paddingLeft - paddingRight) / COLUMNS
        val childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY)
        var height = paddingTop + paddingBottom
        var rowHeight = 0
        var column = 0
        for (child in visibleChildren()) {
            // Every child is forced to exactly the cell width, while its height is left
            // unconstrained so it can report its natural height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            if (++column == COLUMNS) {
                height += rowHeight
                rowHeight = 0
                column = 0
            }
        }
        // Adding rowHeight counts an unfinished last row: seven children make rows of 3, 3 and 1,
        // and the single-child row's height is added here.
        setMeasuredDimension(width, resolveSize(height + rowHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellWidth = (r - l - paddingLeft - paddingRight) / COLUMNS
        var top = paddingTop
        var rowHeight = 0
        var column = 0
        for (child in visibleChildren()) {
            val left = paddingLeft + column * cellWidth
            // A row is as tall as its tallest child; shorter children are placed at the row's top.
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            if (++column == COLUMNS) {
                top += rowHeight
                rowHeight = 0
                column = 0
            }
        }
    }

    private fun visibleChildren() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
}
