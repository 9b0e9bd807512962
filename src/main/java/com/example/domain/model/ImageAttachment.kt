/*
 * Holds an image's URI string, display name and JPEG bytes together.
 */
package com.example.domain.model

data class ImageAttachment(
    val uriString: String,
    val displayName: String,
    val jpegBytes: ByteArray,
)
