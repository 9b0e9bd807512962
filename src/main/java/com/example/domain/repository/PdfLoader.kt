/*
 * Contract for reading a PDF or an image from a URI string into an attachment, wrapped in a
 * Result.
 */
package com.example.domain.repository

import com.example.domain.model.ImageAttachment
import com.example.domain.model.PdfAttachment

interface PdfLoader {
    /**
     * maxPages is 5 when the caller omits it.
     */
    suspend fun loadPdfFromUriString(uriString: String, maxPages: Int = 5): Result<PdfAttachment>
    suspend fun loadImageFromUriString(uriString: String): Result<ImageAttachment>
}
