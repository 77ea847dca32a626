/*
 * A Picasso transformation. It takes the largest centred square of the image, paints it through a
 * BitmapShader as a circle on a new transparent bitmap, and frees both intermediate bitmaps.
 */
package com.cytaria.accounting.immediately.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops the centre square of the image to a circle.
 */
class JDCircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // Example: a 300x200 image gives size 200, cut from x 50, y 0.
        val size = minOf(source.width, source.height)
        val square = Bitmap.createBitmap(
            source, (source.width - size) / 2, (source.height - size) / 2, size, size
        )
        // Picasso requires the source to be recycled when a different bitmap is returned. An
        // already square image can come back as the source itself, so it is not recycled.
        if (square != source) {
            source.recycle()
        }
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(result).drawCircle(r, r, r, paint)
        square.recycle()
        return result
    }

    /**
     * Picasso uses this key in its cache, so every circle result shares it.
     */
    override fun key(): String = "circle"
}
