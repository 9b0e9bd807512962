/*
 * Describes a PDF by its URI string, with rendered pages held as JPEG byte arrays alongside page
 * and byte totals.
 */
package com.example.domain.model

data class PdfAttachment(
    val uriString: String,
    val displayName: String,
    val pageCount: Int,
    val totalPagesRendered: Int,
    val pageJpegs: List<ByteArray>,
    val totalBytes: Long
)
