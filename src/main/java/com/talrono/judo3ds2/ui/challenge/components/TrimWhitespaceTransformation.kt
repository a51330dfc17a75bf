/*
 * Crops a Glide-loaded bitmap down to the rectangle that holds its visible content. transform
 * copies every pixel into one row-major array and passes it to findContentBounds, which uses
 * isEmpty to find the first and last content rows and then the leftmost and rightmost content
 * columns between them. The margin is added and clamped to the image, and the crop is copied row
 * by row into a bitmap taken from the pool. equals, hashCode and updateDiskCacheKey all use the
 * same four constructor values, so different settings give different cache keys.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that removes any "almost white" (or transparent) pixels from all four edges,
 * then crops the bitmap to the remaining content.
 *
 * @param tolerance 0–255; pixels where R, G, B >= this value are treated as "empty". 240 = light
 *   grey/near-white. Higher values trim only brighter pixels; lower values also trim light greys.
 * @param trimTransparent if true, fully transparent pixels count as empty as well.
 * @param marginPx optional padding kept after trimming (same for all sides). Default 0.
 * @param sampleStep analyze every Nth pixel to speed up (1 = every pixel, larger = faster).
 */
class TrimWhitespaceTransformation @JvmOverloads constructor(
    private val tolerance: Int = 240,
    private val trimTransparent: Boolean = true,
    private val marginPx: Int = 0,
    private val sampleStep: Int = 1
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // A zero-sized bitmap has nothing to scan, so it is returned unchanged.
        if (width == 0 || height == 0) return toTransform

        // Pixel (x, y) is stored at index y * width + x.
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)

        // A null result means every sampled pixel counts as empty, so the original bitmap is
        // returned.
        val bounds = findContentBounds(pixels, width, height) ?: return toTransform
        // Right and bottom are exclusive. With bounds.left 5 and marginPx 10, left is clamped to 0
        // rather than becoming -5.
        val left = (bounds.left - marginPx).coerceAtLeast(0)
        val top = (bounds.top - marginPx).coerceAtLeast(0)
        val right = (bounds.right + marginPx).coerceAtMost(width)
        val bottom = (bounds.bottom + marginPx).coerceAtMost(height)

        val newWidth = right - left
        val newHeight = bottom - top
        if (newWidth <= 0 || newHeight <= 0) return toTransform
        // When the crop would cover the whole image, no new bitmap is allocated.
        if (left == 0 && top == 0 && newWidth == width && newHeight == height) return toTransform

        // getConfig can return null, and ARGB_8888 is used in that case.
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        val trimmed = pool.get(newWidth, newHeight, config)
        val cropped = IntArray(newWidth * newHeight)
        for (y in 0 until newHeight) {
            // For example, with width 10, top 2 and left 3, output row 0 starts at source index
            // 23.
            val srcOffset = (top + y) * width + left
            val dstOffset = y * newWidth
            System.arraycopy(pixels, srcOffset, cropped, dstOffset, newWidth)
        }
        trimmed.setPixels(cropped, 0, newWidth, 0, 0, newWidth, newHeight)
        return trimmed
    }

    /**
     * Returns the content rectangle with exclusive right and bottom edges, or null when no sampled
     * pixel has content.
     */
    private fun findContentBounds(pixels: IntArray, width: Int, height: Int): Bounds? {
        var top = -1
        var bottom = -1
        // left starts at width and right at -1, so the first content pixel found in any row
        // replaces each of them.
        var left = width
        var right = -1

        // Top
        outer@ for (y in 0 until height step sampleStep) {
            val row = y * width
            for (x in 0 until width step sampleStep) {
                if (!isEmpty(pixels[row + x])) {
                    top = y
                    break@outer
                }
            }
        }
        if (top == -1) return null

        // Bottom
        outer@ for (y in (height - 1) downTo top step sampleStep) {
            val row = y * width
            for (x in 0 until width step sampleStep) {
                if (!isEmpty(pixels[row + x])) {
                    bottom = y + 1
                    break@outer
                }
            }
        }
        if (bottom == -1) bottom = top + 1

        // Left and right
        for (y in top until bottom step sampleStep) {
            val row = y * width
            for (x in 0 until left step sampleStep) {
                if (!isEmpty(pixels[row + x])) {
                    left = x
                    break
                }
            }
            for (x in width - 1 downTo maxOf(right, 0) step sampleStep) {
                if (!isEmpty(pixels[row + x])) {
                    right = x + 1
                    break
                }
            }
        }

        // This catches the case where no row between top and bottom produced a column.
        if (left >= width || right <= 0) return null
        return Bounds(left, top, right, bottom)
    }

    private fun isEmpty(pixel: Int): Boolean {
        val a = (pixel ushr ALPHA_SHIFT) and COLOR_CHANNEL_MASK
        // Fully transparent pixels are judged only by trimTransparent, whatever their colour bits
        // hold.
        if (a == 0) return trimTransparent
        val r = (pixel shr RED_SHIFT) and COLOR_CHANNEL_MASK
        val g = (pixel shr GREEN_SHIFT) and COLOR_CHANNEL_MASK
        val b = pixel and COLOR_CHANNEL_MASK
        // With tolerance 240, the pixel (250, 245, 239) counts as content because its blue value
        // is below 240.
        return r >= tolerance && g >= tolerance && b >= tolerance
    }

    override fun equals(other: Any?): Boolean {
        // Glide compares transformations with equals, so two instances with the same four settings
        // are treated as the same.
        return other is TrimWhitespaceTransformation &&
            other.tolerance == tolerance &&
            other.trimTransparent == trimTransparent &&
            other.marginPx == marginPx &&
            other.sampleStep == sampleStep
    }

    override fun hashCode(): Int {
        var result = javaClass.name.hashCode()
        result = 31 * result + tolerance
        result = 31 * result + trimTransparent.hashCode()
        result = 31 * result + marginPx
        result = 31 * result + sampleStep
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The class name plus one byte for each setting makes the disk cache key differ whenever a
        // setting differs.
        messageDigest.update(ID_BYTES)
        messageDigest.update(
            byteArrayOf(tolerance.toByte(), if (trimTransparent) 1 else 0, marginPx.toByte(), sampleStep.toByte())
        )
    }

    private data class Bounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

    companion object {
        private val ID_BYTES = TrimWhitespaceTransformation::class.java.name.toByteArray(Key.CHARSET)

        private const val ALPHA_SHIFT = 24

        private const val RED_SHIFT = 16

        private const val GREEN_SHIFT = 8

        private const val COLOR_CHANNEL_MASK = 0xFF
    }
}
