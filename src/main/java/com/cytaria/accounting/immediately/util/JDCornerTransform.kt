/*
 * A Glide BitmapTransformation. It centre-crops the image to the requested size, then paints it
 * through a BitmapShader as a rounded rectangle on a pool bitmap. For each corner flagged by
 * setExceptCorner, a radius-sized square is painted over that corner to make it square again. The
 * radius and flags go into key(), which drives the disk cache key, equals and hashCode. Glide can
 * therefore tell transforms with different settings apart when caching.
 */
package com.cytaria.accounting.immediately.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Centre-crops the image and rounds its corners by radius px. setExceptCorner keeps the chosen
 * corners square.
 */
class JDCornerTransform(context: Context?, private val radius: Float) : BitmapTransformation() {

    /**
     * All four flags start false, so every corner is rounded unless setExceptCorner says
     * otherwise.
     */
    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    /**
     * Changes key(), so it should be called before the transform is handed to Glide; otherwise
     * cached results may not match the flags.
     */
    fun setExceptCorner(
        leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean
    ) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(
        pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int
    ): Bitmap {
        // Scales and crops the image to fill outWidth x outHeight, so the rounded shape covers the
        // whole output.
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // The cut-away corners must stay transparent, and a bitmap from the pool may not carry
        // alpha by default.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Each corner square uses the same shader, so it fills the corner with the image itself.
        // Example: radius 20 on 100x100 paints 0..20 by 0..20 for the top-left corner.
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (exceptRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    /**
     * Includes the radius and all four flags, so each setting has its own cache entry.
     */
    private fun key(): String =
        "$ID:$radius:$exceptLeftTop:$exceptRightTop:$exceptLeftBottom:$exceptRightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
    }

    /**
     * Equality and hash both come from key(), which keeps them consistent for Glide's memory
     * cache.
     */
    override fun equals(other: Any?): Boolean = other is JDCornerTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()

    companion object {
        private const val ID = "com.cytaria.accounting.immediately.util.JDCornerTransform"
    }
}
