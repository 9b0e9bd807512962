/*
 * Models one streamed AI reply: Delta chunks carry partial text, and a Completed chunk carries the
 * final text.
 */
package com.example.domain.repository

sealed interface AiStreamChunk {
    /**
     * The flag reports whether a fallback model produced this text.
     */
    data class Delta(val accumulatedText: String, val usingFallbackModel: Boolean) : AiStreamChunk
    data class Completed(val fullText: String, val modelUsed: String) : AiStreamChunk
}
