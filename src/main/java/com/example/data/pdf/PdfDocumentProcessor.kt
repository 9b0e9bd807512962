/*
 * Turns a content URI into model-ready JPEG bytes. For a PDF, PdfRenderer draws up to a page cap
 * at 1080 px wide, and the pages' JPEGs are kept within a 16 MiB total. For an image, the bitmap
 * is decoded, shrunk so its longest side is at most 1280 px, and re-encoded as JPEG. Both loaders
 * run on Dispatchers.IO and wrap every thrown error into a failed Result. resolveDisplayName
 * supplies the attachment name, and each caller falls back to its own default when no name is
 * found.
 */
package com.example.data.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.provider.OpenableColumns
import com.example.domain.model.ImageAttachment
import com.example.domain.model.PdfAttachment
import com.example.domain.repository.PdfLoader
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PdfDocumentProcessor(
    private val context: Context,
) : PdfLoader {
    override suspend fun loadPdfFromUriString(uriString: String, maxPages: Int): Result<PdfAttachment> {
        // A parse exception returns early as a failed Result, so the PDF loader never runs.
        val uri = runCatching { Uri.parse(uriString) }.getOrElse {
            return Result.failure(IllegalArgumentException("Invalid PDF URI"))
        }
        return loadPdfAttachment(uri, maxPages)
    }

    override suspend fun loadImageFromUriString(uriString: String): Result<ImageAttachment> = withContext(Dispatchers.IO) {
        runCatching {
            val uri = Uri.parse(uriString)
            // A null name from resolveDisplayName falls back to this fixed default.
            val sourceName = resolveDisplayName(uri) ?: "Study_Image.jpg"
            val stream = context.contentResolver.openInputStream(uri) ?: error("Unable to open selected image.")
            val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                ?: error("Unsupported or corrupted image file.")
            val maxDimension = 1280
            val largestSide = maxOf(bitmap.width, bitmap.height)
            // Example: a 4000x3000 image gives scale 0.32 and becomes 1280x960. The
            // coerceAtLeast(1) calls keep a very thin image such as 5000x2 from getting a zero
            // height.
            val scaled = if (largestSide > maxDimension) {
                val scale = maxDimension.toFloat() / largestSide
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt().coerceAtLeast(1),
                    (bitmap.height * scale).toInt().coerceAtLeast(1),
                    true,
                )
            } else {
                bitmap
            }
            val bytes = try {
                ByteArrayOutputStream().use { outputStream ->
                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
                    outputStream.toByteArray()
                }
            } finally {
                // The identity check stops the same bitmap from being recycled twice when no
                // scaling happened. Recycling in finally frees pixel memory even if compression
                // throws.
                if (scaled !== bitmap) scaled.recycle()
                bitmap.recycle()
            }
            ImageAttachment(
                uriString = uriString,
                displayName = sourceName,
                jpegBytes = bytes,
            )
        }
    }

    suspend fun loadPdfAttachment(
        uri: Uri,
        maxPagesToRender: Int = 5,
    ): Result<PdfAttachment> = withContext(Dispatchers.IO) {
        runCatching {
            val displayName = resolveDisplayName(uri) ?: "Document.pdf"
            // A null descriptor skips the block and reaches the error at the end. The use blocks
            // close the renderer before the descriptor.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    val pageCount = renderer.pageCount
                    check(pageCount > 0) { "The selected PDF contains no pages." }
                    // If maxPagesToRender is zero or negative, the loop never runs and the
                    // attachment holds no pages.
                    val pagesToInclude = minOf(pageCount, maxPagesToRender)
                    val modelReadyBytes = mutableListOf<ByteArray>()
                    var totalBytes = 0L

                    for (index in 0 until pagesToInclude) {
                        renderer.openPage(index).use { page ->
                            val targetWidth = 1080
                            // Example: a 612x792 page gives a ratio of about 1.765 and a height of
                            // 1397, which is inside 300..1800. Very tall or very wide pages are
                            // clamped, so their aspect ratio is not kept.
                            val ratio = targetWidth.toFloat() / page.width.coerceAtLeast(1)
                            val targetHeight = (page.height * ratio).toInt().coerceIn(300, 1800)
                            val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                            try {
                                val canvas = Canvas(bitmap)
                                // Painting white first keeps transparent page areas from turning
                                // black in the JPEG, which has no alpha channel.
                                canvas.drawColor(Color.WHITE)
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                val outputStream = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, outputStream)
                                val bytes = outputStream.toByteArray()
                                // Pages that would push the total past 16 MiB are skipped.
                                if (totalBytes + bytes.size <= 16_777_216L) {
                                    modelReadyBytes += bytes
                                    totalBytes += bytes.size
                                }
                            } finally {
                                bitmap.recycle()
                            }
                        }
                    }

                    // pageCount is the whole document, while totalPagesRendered can be smaller because
                    // of the page cap or skipped pages.
                    PdfAttachment(
                        uriString = uri.toString(),
                        displayName = displayName,
                        pageCount = pageCount,
                        totalPagesRendered = modelReadyBytes.size,
                        pageJpegs = modelReadyBytes,
                        totalBytes = totalBytes,
                    )
                }
            } ?: error("Unable to open the selected PDF file.")
        }
    }

    /**
     * Any exception from the query is swallowed. The name then falls back to the URI's last path
     * segment, which can itself be null.
     */
    private fun resolveDisplayName(uri: Uri): String? {
        val cursorName = runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }.getOrNull()
        return cursorName ?: uri.lastPathSegment
    }
}
