/*
 * Draws a line chart that is revealed from left to right. After each setData the chart is drawn in
 * full, then a rectangle in the background colour covers everything from startX to the right edge
 * of the grid. A ValueAnimator moves startX across over one second, uncovering the lines.
 * Left-axis grid lines are drawn again on top of the cover so they stay visible throughout, and
 * the left axis range is recalculated from each new data set.
 */
package com.dratavo.code.analysishistory.linechart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.dratavo.code.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.Utils

class ResultLineChart : LineChart {

    private lateinit var paint: Paint
    private var startX = 0f
    /**
     * Padding on each side of the covered area, so that data circles reaching past the grid rect
     * by their radius are hidden too.
     */
    private val circleRadius = Utils.convertDpToPixel(CIRCLE_RADIUS)
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun init() {
        super.init()
        val color = ContextCompat.getColor(context, R.color.chartBackground)
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        setBackgroundColor(color)
        setDrawGridBackground(false)
        // no description text
        description.isEnabled = false
        // disable touch gestures
        setTouchEnabled(false)
        // disable scaling and dragging
        isDragEnabled = false
        setScaleEnabled(false)
        // if disabled, scaling can be done on x- and y-axis separately
        setPinchZoom(false)
        setDrawBorders(false)
        setExtraOffsets(16f, 8f, 16f, 32f)

        axisRight.apply {
            isEnabled = false
            setDrawAxisLine(false)
            setDrawGridLines(false)
        }
        axisLeft.apply {
            setDrawAxisLine(true)
            setDrawGridLines(true)  //horizontal lines
        }
        xAxis.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false) //vertical lines
            position = XAxis.XAxisPosition.BOTTOM
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return ""
                }
            }
        }
        axisLeft.valueFormatter = object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                // Labels whose integer part is negative stay blank, and whole values drop their
                // decimals, so 5.0 prints as "5" while 2.5 goes to the default formatter.
                if (value.toInt() < 0) return ""
                if (value.toInt().toFloat() == value) return "${value.toInt()}"
                return super.getFormattedValue(value)
            }
        }
    }

    override fun setData(data: LineData?) {
        resetTracking()
        super.setData(data)
        // Dropping the animator makes the next onDraw start a fresh reveal, and startX is reset to
        // just left of the grid so the whole plot starts covered.
        animator?.cancel()
        animator = null
        startX = mAxisRendererLeft.gridClippingRect.left - circleRadius

        adjustChart()
    }

    private fun adjustChart() {
        invalidate()
        val legend = legend
        legend.apply {
            isEnabled = false
            verticalAlignment = Legend.LegendVerticalAlignment.TOP
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(false)
            yOffset = 10f
        }

        // Adds (yMax - yMin) / 11, truncated to an integer, as headroom above the highest value;
        // for example yMax 50 and yMin 6 give 50 + 4 = 54. A result of 1 or less falls back to 10,
        // so flat or all-zero data still gets a range.
        var maxValue = (data as LineData).yMax.plus(((data as LineData).yMax-(data as LineData).yMin).div(11).toInt()).toFloat()
        maxValue = if (maxValue>1) maxValue else 10f

        axisLeft.apply {
            labelCount = 11
            axisMaximum = maxValue
            axisMinimum = -1f
        }
        setVisibleXRange(0f, (data as LineData).xMax)
    }

    override fun onDraw(canvas: Canvas) {
        // The zero line is off during the normal draw and turned on afterwards, so it and the grid
        // lines are painted once, above the cover.
        axisLeft.setDrawZeroLine(false)
        super.onDraw(canvas)
        val endX = mXAxisRenderer.gridClippingRect.right + circleRadius
        // cover the not yet revealed part of the chart
        if (startX != endX) {
            canvas.drawRect(
                startX,
                mAxisRendererLeft.gridClippingRect.top - circleRadius,
                endX,
                mAxisRendererLeft.gridClippingRect.bottom + circleRadius,
                paint
            )
        }
        // Only the first draw after setData starts the animation; while it runs the animator stays
        // non-null and later draws just move the cover.
        if (animator == null) {
            startAnimation(mAxisRendererLeft.gridClippingRect.left - circleRadius, endX)
        }
        axisLeft.setDrawZeroLine(true)
        mAxisRendererLeft.renderGridLines(canvas)
    }

    private fun startAnimation(startX: Float, endX: Float) {
        animator = ValueAnimator.ofFloat(startX, endX).apply {
            interpolator = Easing.Linear
            duration = 1000
            addUpdateListener {
                this@ResultLineChart.startX = it.animatedValue as Float
                // Each frame stores the new edge and schedules a redraw 15 ms later.
                this@ResultLineChart.postInvalidateDelayed(15L)
            }
            start()
        }
    }

    companion object {
        private const val CIRCLE_RADIUS = 4f

        /**
         * The line, the circles and the circle holes all share one colour, so points appear as
         * solid dots of CIRCLE_RADIUS dp.
         */
        fun createLineDataSet(entries: ArrayList<Entry>, label: String, color: Int) : LineDataSet {
            return LineDataSet(entries, label).apply {
                lineWidth = 2.5f                           //line width in DP
                circleRadius = CIRCLE_RADIUS
                setColor(color)
                setCircleColor(color)
                circleHoleColor = color
            }
        }

    }
}
