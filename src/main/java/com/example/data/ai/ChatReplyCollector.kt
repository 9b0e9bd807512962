/*
 * Appends each non-empty streamed text piece to the caller's builder and emits the text so far as
 * a Delta marked with isFallback.
 */
package com.example.data.ai

import com.example.domain.repository.AiStreamChunk
import com.google.firebase.ai.type.GenerateContentResponse
import kotlinx.coroutines.flow.FlowCollector

internal class ChatReplyCollector(
    private val accumulated: StringBuilder,
    private val downstream: FlowCollector<AiStreamChunk>,
    private val isFallback: Boolean,
) : FlowCollector<GenerateContentResponse> {
    override suspend fun emit(value: GenerateContentResponse) {
        val text = value.text
        if (!text.isNullOrEmpty()) {
            accumulated.append(text)
            // Pieces "Hel" then "lo" emit "Hel" then "Hello".
            downstream.emit(AiStreamChunk.Delta(accumulated.toString(), isFallback))
        }
    }
}
