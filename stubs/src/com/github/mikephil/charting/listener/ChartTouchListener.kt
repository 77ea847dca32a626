// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (library
// not served): own code written from this app's calls. It turns a LineChart's touches into
// gestures for its listeners.
package com.github.mikephil.charting.listener

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.github.mikephil.charting.charts.LineChart

class ChartTouchListener(private val chart: LineChart) :
    GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {

    enum class ChartGesture { NONE, DRAG, X_ZOOM, LONG_PRESS, SINGLE_TAP, DOUBLE_TAP, FLING }

    private var lastGesture = ChartGesture.NONE
    private var current: MotionEvent? = null
    private val detector = GestureDetector(chart.context, this)
    private val scaleDetector = ScaleGestureDetector(
        chart.context,
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                lastGesture = ChartGesture.X_ZOOM
                chart.zoomBy(detector.scaleFactor, detector.focusX)
                chart.gestureListener?.onChartScale(current, detector.scaleFactor, 1f)
                return true
            }
        })

    /** A chart without points takes no touches. */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (chart.points().isEmpty()) return false
        current = event
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            chart.gestureListener?.onChartGestureStart(event, lastGesture)
            lastGesture = ChartGesture.NONE
        }
        if (chart.scaleEnabled) scaleDetector.onTouchEvent(event)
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

    /** A drag moves a zoomed-in chart sideways. */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (!chart.translateBy(distanceX)) return false
        lastGesture = ChartGesture.DRAG
        chart.gestureListener?.onChartTranslate(e2, -distanceX, -distanceY)
        return true
    }
}
