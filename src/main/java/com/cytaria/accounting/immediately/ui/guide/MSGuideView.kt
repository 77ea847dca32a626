package com.cytaria.accounting.immediately.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup

/**
 * A guide over the whole screen: it dims everything but the view of the current step and frames
 * that one. A tap moves on to the next step; after the last it closes and tells the dismiss
 * listener. A view that is not found leaves its step with the dimming and the hint only.
 */
class MSGuideView(private val activity: Activity?, private val targetIds: List<Int>) {

    fun interface OnDismissListener {
        fun dismiss()
    }

    private var onDismissListener: OnDismissListener? = null
    private var step = 0

    fun dismiss(listener: OnDismissListener): MSGuideView {
        onDismissListener = listener
        return this
    }

    fun show() {
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val overlay = Overlay(content.context)
        overlay.setOnClickListener {
            step++
            if (step >= targetIds.size) {
                content.removeView(overlay)
                onDismissListener?.dismiss()
            } else {
                overlay.invalidate()
            }
        }
        content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private inner class Overlay(context: Context) : View(context) {
        private val density = resources.displayMetrics.density
        private val dimPaint = Paint().apply { color = 0xB3000000.toInt() }
        private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2 * density
            color = Color.WHITE
        }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 16 * density
            textAlign = Paint.Align.CENTER
        }

        init {
            // The targets may be laid out after the guide is added, so redraw on every layout.
            viewTreeObserver.addOnGlobalLayoutListener { invalidate() }
        }

        /** The current step's view in this overlay's coordinates, or null when it is not shown. */
        private fun targetRect(): RectF? {
            val target = activity?.findViewById<View>(targetIds[step])
            if (target == null || !target.isShown) return null
            val at = IntArray(2)
            val own = IntArray(2)
            target.getLocationInWindow(at)
            getLocationInWindow(own)
            val left = (at[0] - own[0]).toFloat()
            val top = (at[1] - own[1]).toFloat()
            return RectF(left, top, left + target.width, top + target.height)
        }

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            val rect = targetRect()
            val hintY: Float
            if (rect == null) {
                canvas.drawRect(0f, 0f, w, h, dimPaint)
                hintY = h / 2
            } else {
                canvas.drawRect(0f, 0f, w, rect.top, dimPaint)
                canvas.drawRect(0f, rect.bottom, w, h, dimPaint)
                canvas.drawRect(0f, rect.top, rect.left, rect.bottom, dimPaint)
                canvas.drawRect(rect.right, rect.top, w, rect.bottom, dimPaint)
                canvas.drawRect(rect, framePaint)
                hintY = if (rect.bottom + 40 * density < h) rect.bottom + 32 * density else rect.top - 16 * density
            }
            val hint = if (step < targetIds.size - 1) "点击屏幕继续" else "点击屏幕关闭"
            canvas.drawText("$hint（${step + 1}/${targetIds.size}）", w / 2, hintY, textPaint)
        }
    }
}
