/*
 * Draws a spinning arc on every frame from the uptime clock, so the animation keeps no state: the
 * angle and the length follow from the time alone. Each onDraw schedules the next frame only while
 * the view is shown, so drawing stops once the view is hidden and starts again only with a new
 * draw.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * An indeterminate progress ring: an arc in the theme's accent colour that turns while the view is
 * shown.
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
        color = accentColor(context)
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the stroke width is inset so the round caps are not clipped at the view's edge.
        val inset = paint.strokeWidth / 2
        bounds.set(
            paddingLeft + inset, paddingTop + inset,
            width - paddingRight - inset, height - paddingBottom - inset
        )
        // One turn a second; the arc grows and shrinks twice as slowly.
        val time = SystemClock.uptimeMillis()
        // For example, at time % 1000 = 250 the arc starts at 90°. The sweep is 270° at 0 and 2000
        // ms, 150° at 500 ms, and 30° at 1000 ms.
        val start = (time % 1000) * 360f / 1000
        val sweep = 30 + 240 * Math.abs(((time % 2000) / 1000f) - 1)
        canvas.drawArc(bounds, start, sweep, false, paint)
        if (isShown) {
            postInvalidateOnAnimation()
        }
    }

    private fun accentColor(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) value.data else Color.DKGRAY
    }
}
