/*
 * Sends a prompt plus attached page images to the study model. It checks the total byte size,
 * decodes the JPEGs and builds one multimodal content. That content is streamed via
 * executeWithFallback, and the flow ends with a Completed chunk holding the full text.
 */
package com.example.data.ai

import android.graphics.BitmapFactory
import com.example.domain.model.AppLanguage
import com.example.domain.model.StudentTutorMode
import com.example.domain.repository.AiStreamChunk
import com.google.firebase.ai.type.content
import kotlinx.coroutines.flow.FlowCollector

internal class StudyToolFlow(
    private val attachedImagesJpeg: List<ByteArray>,
    private val service: FirebaseStudentAiService,
    private val tutorMode: StudentTutorMode,
    private val language: AppLanguage,
    private val prompt: String,
) {
    suspend operator fun invoke(downstream: FlowCollector<AiStreamChunk>) {
        // Check total attached PDF size before decoding bitmaps
        val totalSize = attachedImagesJpeg.sumOf { it.size.toLong() }
        // The limit is 18 × 1024 × 1024 = 18,874,368 bytes summed over all pages. Exceeding it
        // throws IllegalArgumentException before any decoding.
        require(totalSize <= 18L * 1024 * 1024) {
            "Attached PDF pages exceed the 18 MB limit. Please try a shorter PDF."
        }

        val promptPrefix = service.buildPromptPrefix(tutorMode, language)
        
        // Pages that BitmapFactory cannot decode return null and are silently dropped.
        val decodedBitmaps = attachedImagesJpeg.mapNotNull { bytes ->
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        val multimodalContent = content {
            text(promptPrefix + prompt.trim())
            decodedBitmaps.forEach { bitmap ->
                image(bitmap)
            }
        }

        val (fullResponseText, responseSource) = service.executeWithFallback(service.primaryModel, service.fallbackModel, StudyToolBlock(multimodalContent, downstream)::invoke)
        // A blank result throws IllegalStateException, so Completed is only emitted for non-empty
        // text.
        check(fullResponseText.isNotBlank()) { "AI returned an empty response. Please try again." }
        downstream.emit(AiStreamChunk.Completed(fullResponseText, responseSource))
    }
}
