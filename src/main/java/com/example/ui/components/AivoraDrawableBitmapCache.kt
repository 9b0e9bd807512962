package com.example.ui.components

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Process-wide cache of decoded drawable bitmaps, keyed by resource id and the maximum dimension
 * they were decoded for, so a screen shown again draws its images on the first frame.
 */
internal object AivoraDrawableBitmapCache {
    // Sized in kilobytes: an eighth of the heap the VM may use.
    private val cache = object : LruCache<String, ImageBitmap>(
        (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt(),
    ) {
        override fun sizeOf(key: String, value: ImageBitmap): Int =
            (value.width * value.height * 4 / 1024).coerceAtLeast(1)
    }

    private fun key(resId: Int, maxDimensionPx: Int) = "$resId@$maxDimensionPx"

    fun get(resId: Int, maxDimensionPx: Int): ImageBitmap? = cache.get(key(resId, maxDimensionPx))

    fun put(resId: Int, maxDimensionPx: Int, bitmap: ImageBitmap) {
        cache.put(key(resId, maxDimensionPx), bitmap)
    }
}
