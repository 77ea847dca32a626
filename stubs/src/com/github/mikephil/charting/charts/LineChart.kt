// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (library not served):
// own code written from this app's calls. It draws one line data set over its axes and reports
// taps, long presses and the other touch gestures to its listeners.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * A View that draws one LineDataSet from data over an x axis and two y axes, with limit lines,
 * legend, description and one selected point, and passes its touches to ChartTouchListener, which
 * calls selectAt back and informs the listeners. Before each hit test, and before drawing when
 * there are points, fit() sets the value ranges and the plot rectangle content, and pixelX and
 * pixelY map values through them, so those shared fields only hold after fit() has run. animateX
 * steps phaseX from 0 to 1 so that drawLine shows a growing share of the points.
 */
class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Setting new data drops the selected point. */
    var data: LineData? = null
        set(value) {
            field = value
            highlighted = null
        }
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    val description = Description()

    internal var gestureListener: OnChartGestureListener? = null
    internal var scaleEnabled = true
    private var valueListener: OnChartValueSelectedListener? = null
    private var noDataText = "No data"
    private val touchListener = ChartTouchListener(this)
    private var highlighted: Highlight? = null
    private var animator: ValueAnimator? = null
    // Share of the points drawn, run from 0 to 1 by animateX.
    private var phaseX = 1f

    // Plot area and value ranges, worked out by fit() from the data, axes and view size.
    private val content = RectF()
    private var xMin = 0f
    private var xMax = 1f
    private var yMin = 0f
    private var yMax = 1f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val valueText = ValueFormatter()
    private val gridColor = Color.LTGRAY
    private val dp get() = resources.displayMetrics.density

    fun setOnChartGestureListener(l: OnChartGestureListener) {
        gestureListener = l
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener) {
        valueListener = l
    }

    /** Both chart screens call it with false; the flag is only recorded, as this chart has no zoom. */
    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    /** Shown instead of the plot while there are no points. */
    fun setNoDataText(text: String) {
        noDataText = text
    }

    /** Draws the line in from left to right over [durationMillis]. */
    fun animateX(durationMillis: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener {
                phaseX = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * The point nearest to ([x], [y]) in view pixels: the one closest along x, then along y; null
     * while the chart has no points.
     */
    fun getHighlightByTouchPoint(x: Float, y: Float): Highlight? {
        fit()
        val e = nearest(x, y) ?: return null
        return Highlight(e.x, e.y, pixelX(e.x), pixelY(e.y))
    }

    private fun nearest(x: Float, y: Float) = points().minWithOrNull(
        compareBy<Entry>({ abs(pixelX(it.x) - x) }, { abs(pixelY(it.y) - y) })
    )

    override fun onTouchEvent(event: MotionEvent): Boolean = touchListener.onTouch(this, event)

    internal fun points(): List<Entry> = data?.dataSet?.entries ?: emptyList()

    /** A tap: inside the plot it selects the nearest point, outside it clears the selection. */
    internal fun selectAt(x: Float, y: Float) {
        fit()
        val reach = 6 * dp
        val inside = x >= content.left - reach && x <= content.right + reach &&
            y >= content.top - reach && y <= content.bottom + reach
        val e = if (inside) nearest(x, y) else null
        highlighted = e?.let { Highlight(it.x, it.y, pixelX(it.x), pixelY(it.y)) }
        invalidate()
        // Tapping the point that is already selected keeps it selected and reports it again here,
        // whereas MPAndroidChart's tap handling clears a highlight equal to the last one and
        // reports that nothing is selected.
        if (e == null) valueListener?.onNothingSelected() else valueListener?.onValueSelected(e, highlighted)
    }

    private fun pixelX(x: Float) = content.left + (x - xMin) / (xMax - xMin) * content.width()

    private fun pixelY(y: Float) = content.bottom - (y - yMin) / (yMax - yMin) * content.height()

    /**
     * Six labels at even fifths of the range, left unrounded, whereas MPAndroidChart by default
     * rounds the label interval to a round number.
     */
    private fun yLabelValues() = (0..5).map { yMin + (yMax - yMin) * it / 5 }

    private fun yLabelWidth(axis: YAxis): Float {
        if (!axis.isEnabled) return 0f
        paint.textSize = axis.textSize * dp
        return (yLabelValues().maxOfOrNull { paint.measureText(axis.valueFormatter.getFormattedValue(it)) } ?: 0f) +
            5 * dp
    }

    private fun xLabelHeight() = if (xAxis.isEnabled) xAxis.textSize * dp + 5 * dp else 0f

    private fun legendHeight() = if (legend.isEnabled) 16 * dp else 0f

    /** Works out the value ranges and the plot area. The y maximum is kept in axisLeft. */
    private fun fit() {
        val pts = points()
        if (pts.isEmpty()) return
        xMin = if (xAxis.minimumSet) xAxis.axisMinimum else pts.minOf { it.x }
        xMax = pts.maxOf { it.x }
        if (xMax <= xMin) xMax = xMin + 1f
        val low = pts.minOf { it.y }
        val high = pts.maxOf { it.y }
        yMin = if (axisLeft.minimumSet) axisLeft.axisMinimum else low - (high - low) * 0.1f
        // Unlike MPAndroidChart, which works the automatic top of a y axis out again for new data,
        // this stub fits it once, stores it in axisLeft.fittedMaximum and reuses it for later data
        // until resetAxisMaximum() is called. For example, y values 0 to 10 give yMin = 0 - 10 *
        // 0.1 = -1 and a top of 10 + 11 * 0.1 = 11.1, which is still kept when new data reaches
        // 50.
        yMax = axisLeft.fittedMaximum ?: run {
            var top = high + (high - yMin) * 0.1f
            if (top <= yMin) top = yMin + 1f
            top.also { axisLeft.fittedMaximum = it }
        }
        if (yMax <= yMin) yMax = yMin + 1f
        val bottom = 10 * dp + legendHeight() + xLabelHeight()
        content.set(
            10 * dp + yLabelWidth(axisLeft),
            10 * dp,
            width - 10 * dp - yLabelWidth(axisRight),
            height - bottom
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.dataSet
        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        if (set == null || set.entries.isEmpty()) {
            paint.color = Color.GRAY
            paint.textSize = 12 * dp
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, paint)
            return
        }
        fit()
        drawXAxis(canvas)
        drawYAxis(canvas, axisLeft, true)
        drawYAxis(canvas, axisRight, false)
        canvas.save()
        canvas.clipRect(content.left - 6 * dp, 0f, content.right + 6 * dp, height.toFloat())
        if (axisLeft.isEnabled) drawLimitLines(canvas, axisLeft.limitLines)
        if (axisRight.isEnabled) drawLimitLines(canvas, axisRight.limitLines)
        drawLine(canvas, set)
        highlighted?.let {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp
            paint.color = set.highLightColor
            canvas.drawLine(pixelX(it.x), content.top, pixelX(it.x), content.bottom, paint)
            canvas.drawLine(content.left, pixelY(it.y), content.right, pixelY(it.y), paint)
        }
        canvas.restore()
        paint.style = Paint.Style.FILL
        paint.textSize = 11 * dp
        if (legend.isEnabled) {
            paint.color = set.color
            val y = height - 10 * dp
            canvas.drawRect(content.left, y - 8 * dp, content.left + 8 * dp, y, paint)
            paint.color = Color.BLACK
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(set.label, content.left + 12 * dp, y, paint)
        }
        if (description.isEnabled) {
            paint.color = Color.BLACK
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width - 10 * dp, height - 10 * dp, paint)
        }
    }

    private fun drawXAxis(canvas: Canvas) {
        if (!xAxis.isEnabled) return
        val axisY = content.bottom
        paint.style = Paint.Style.FILL
        paint.textSize = xAxis.textSize * dp
        paint.textAlign = Paint.Align.CENTER
        val first = ceil(xMin)
        val count = floor(xMax) - first + 1
        val widest = (0 until count.toInt()).maxOfOrNull {
            paint.measureText(xAxis.valueFormatter.getFormattedValue(first + it))
        } ?: 0f
        // Every step-th label is drawn, so that neighbouring labels do not overlap.
        val step = max(1f, ceil((widest + 4 * dp) * count / content.width()))
        var x = first
        while (x <= xMax) {
            val px = pixelX(x)
            if (px >= content.left - 1 && px <= content.right + 1) {
                paint.color = xAxis.textColor
                paint.style = Paint.Style.FILL
                val textY = axisY + 5 * dp + paint.textSize
                canvas.drawText(xAxis.valueFormatter.getFormattedValue(x), px, textY, paint)
                if (xAxis.gridLinesDrawn) {
                    paint.color = gridColor
                    paint.strokeWidth = dp
                    canvas.drawLine(px, content.top, px, content.bottom, paint)
                }
            }
            x += step
        }
        paint.color = xAxis.axisLineColor
        paint.strokeWidth = dp
        canvas.drawLine(content.left, axisY, content.right, axisY, paint)
    }

    private fun drawYAxis(canvas: Canvas, axis: YAxis, onLeft: Boolean) {
        if (!axis.isEnabled) return
        paint.style = Paint.Style.FILL
        paint.textSize = axis.textSize * dp
        paint.textAlign = if (onLeft) Paint.Align.RIGHT else Paint.Align.LEFT
        paint.strokeWidth = dp
        val textX = if (onLeft) content.left - 5 * dp else content.right + 5 * dp
        for (v in yLabelValues()) {
            val py = pixelY(v)
            paint.color = axis.textColor
            canvas.drawText(axis.valueFormatter.getFormattedValue(v), textX, py + paint.textSize / 3, paint)
            if (axis.gridLinesDrawn) {
                paint.color = gridColor
                canvas.drawLine(content.left, py, content.right, py, paint)
            }
        }
        val axisX = if (onLeft) content.left else content.right
        paint.color = axis.axisLineColor
        canvas.drawLine(axisX, content.top, axisX, content.bottom, paint)
    }

    private fun drawLimitLines(canvas: Canvas, lines: List<LimitLine>) {
        for (line in lines) {
            val py = pixelY(line.limit)
            paint.style = Paint.Style.STROKE
            paint.color = line.lineColor
            paint.strokeWidth = line.lineWidth * dp
            paint.pathEffect = line.dashIntervals?.let { DashPathEffect(it, line.dashPhase) }
            path.reset()
            path.moveTo(content.left, py)
            path.lineTo(content.right, py)
            canvas.drawPath(path, paint)
            paint.pathEffect = null
            if (line.label.isEmpty()) continue
            // RIGHT_TOP, the only label position: at the right end, above the line.
            paint.style = Paint.Style.FILL
            paint.color = line.textColor
            paint.textSize = line.textSize * dp
            paint.textAlign = Paint.Align.RIGHT
            val gap = 4 * dp
            canvas.drawText(line.label, content.right - gap, py - gap, paint)
        }
    }

    /** The line, its fill, circles and values, for the share of points animateX has reached. */
    private fun drawLine(canvas: Canvas, set: LineDataSet) {
        val shown = set.entries.take(ceil(set.entries.size * phaseX).toInt())
        if (shown.isEmpty()) return
        path.reset()
        shown.forEachIndexed { i, e ->
            if (i == 0) path.moveTo(pixelX(e.x), pixelY(e.y)) else path.lineTo(pixelX(e.x), pixelY(e.y))
        }
        if (set.filled) {
            val left = pixelX(shown.first().x)
            val right = pixelX(shown.last().x)
            val fill = Path(path)
            fill.lineTo(right, content.bottom)
            fill.lineTo(left, content.bottom)
            fill.close()
            val drawable = set.fillDrawable
            if (drawable != null) {
                canvas.save()
                canvas.clipPath(fill)
                drawable.setBounds(left.toInt(), content.top.toInt(), right.toInt(), content.bottom.toInt())
                drawable.draw(canvas)
                canvas.restore()
            } else {
                paint.style = Paint.Style.FILL
                paint.color = set.color
                paint.alpha = set.fillAlphaValue
                canvas.drawPath(fill, paint)
            }
        }
        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth * dp
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 9 * dp
        shown.forEachIndexed { i, e ->
            val px = pixelX(e.x)
            val py = pixelY(e.y)
            val colors = set.circleColorList
            paint.color = if (colors.isEmpty()) set.color else colors[i % colors.size]
            canvas.drawCircle(px, py, 4 * dp, paint)
            paint.color = set.circleHoleColor
            canvas.drawCircle(px, py, 2 * dp, paint)
            if (set.valuesDrawn) {
                paint.color = Color.DKGRAY
                canvas.drawText(valueText.getFormattedValue(e.y), px, py - 6 * dp, paint)
            }
        }
    }
}
