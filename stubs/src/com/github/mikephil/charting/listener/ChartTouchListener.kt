// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (library
// not served): own code written from this app's calls. It turns a LineChart's touches into
// gestures for its listeners.
package com.github.mikephil.charting.listener

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.LineChart

class ChartTouchListener(private val chart: LineChart) :
    GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {

    enum class ChartGesture { NONE, LONG_PRESS, SINGLE_TAP, DOUBLE_TAP, FLING }

    private var lastGesture = ChartGesture.NONE
    private val detector = GestureDetector(chart.context, this)

    /** A chart without points takes no touches. */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (chart.points().isEmpty()) return false
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            chart.gestureListener?.onChartGestureStart(event, lastGesture)
            lastGesture = ChartGesture.NONE
        }
        detector.onTouchEvent(event)
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chart.parent?.requestDisallowInterceptTouchEvent(false)
            chart.gestureListener?.onChartGestureEnd(event, lastGesture)
        }
        return true
    }

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        lastGesture = ChartGesture.SINGLE_TAP
        chart.gestureListener?.onChartSingleTapped(e)
        chart.selectAt(e.x, e.y)
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        lastGesture = ChartGesture.DOUBLE_TAP
        chart.gestureListener?.onChartDoubleTapped(e)
        return true
    }

    /** The finger stays on the chart, so the parent keeps its hands off until it lifts. */
    override fun onLongPress(e: MotionEvent) {
        lastGesture = ChartGesture.LONG_PRESS
        chart.parent?.requestDisallowInterceptTouchEvent(true)
        chart.gestureListener?.onChartLongPressed(e)
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        lastGesture = ChartGesture.FLING
        chart.gestureListener?.onChartFling(e1, e2, velocityX, velocityY)
        return true
    }
}
