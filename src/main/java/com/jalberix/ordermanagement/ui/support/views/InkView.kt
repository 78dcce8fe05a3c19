/*
 * Records finger strokes into a single Path in view coordinates and redraws it on every
 * invalidate; getBitmap renders the same path at the view's size. onTouchEvent starts a subpath on
 * ACTION_DOWN and extends it through addPoint, whose lastX and lastY carry the previous sample
 * from one event to the next. Listeners hear onDrawn at ACTION_UP and onCleared from clear.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A pad the driver signs on with a finger. Strokes are kept as one path; getBitmap draws them on a
 * given background.
 */
class InkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // 3 dp scaled by the screen density, so the line has the same thickness on every screen.
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val listeners = ArrayList<Listener>()
    private var lastX = 0f
    private var lastY = 0f

    interface Listener {
        /** The pad was wiped. */
        fun onCleared()

        /** A stroke was added. */
        fun onDrawn()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun clear() {
        path.reset()
        invalidate()
        for (listener in listeners) {
            listener.onCleared()
        }
    }

    /**
     * The strokes at the view's size over the background colour.
     */
    fun getBitmap(backgroundColor: Int): Bitmap {
        // A size below 1, as before layout, is raised to 1 because createBitmap rejects zero. The
        // path is in view coordinates, so it lands in the same place as on screen.
        val bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture while the driver signs.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(x, y)
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // ACTION_MOVE batches the samples taken between frames; adding the historical
                // samples first keeps a fast stroke from turning into straight chords.
                for (i in 0 until event.historySize) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                addPoint(x, y)
            }
            MotionEvent.ACTION_UP -> {
                addPoint(x, y)
                parent?.requestDisallowInterceptTouchEvent(false)
                for (listener in listeners) {
                    listener.onDrawn()
                }
            }
            // A cancelled stroke keeps what was already drawn but sends no onDrawn.
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
            else -> return false
        }
        invalidate()
        return true
    }

    /**
     * For example, from last (0,0) to a new sample (10,4), the curve bends toward (0,0) and ends
     * at (5,2), where the next curve begins.
     */
    private fun addPoint(x: Float, y: Float) {
        // Smooths the line through the midpoints of the touch samples.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
        lastX = x
        lastY = y
    }
}
