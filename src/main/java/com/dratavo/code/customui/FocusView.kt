package com.dratavo.code.customui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Overlay of the camera preview: covers it with the canvas colour except for a clear circle in the
 * middle, the area the lens focuses on.
 */
class FocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val path = Path()

    fun setCanvassColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path is rebuilt on every draw, so size changes take effect.
        path.reset()
        // EVEN_ODD leaves the circle, which is covered twice, unpainted. That is what makes the
        // clear hole.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // The radius is 45% of the shorter side: a 1000×800 view gets a 360 px circle centred at
        // (500, 400).
        path.addCircle(width / 2f, height / 2f, minOf(width, height) * 0.45f, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
