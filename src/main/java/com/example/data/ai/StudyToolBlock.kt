/*
 * Streams one generation from the given model through StudyToolCollector, which forwards growing
 * deltas, and returns the full text. StudyToolFlow passes this invoke to executeWithFallback.
 */
package com.example.data.ai

import com.example.domain.repository.AiStreamChunk
import com.google.firebase.ai.GenerativeModel
import com.google.firebase.ai.type.Content
import kotlinx.coroutines.flow.FlowCollector

internal class StudyToolBlock(
    private val inputContent: Content,
    private val downstream: FlowCollector<AiStreamChunk>,
) {
    suspend operator fun invoke(model: GenerativeModel, isFallback: Boolean): String {
        val accumulator = StringBuilder()
        model.generateContentStream(inputContent).collect(StudyToolCollector(accumulator, downstream, isFallback))
        return accumulator.toString()
    }
}
