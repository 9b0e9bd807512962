package com.example.presentation.brain

import com.example.domain.repository.AiStreamChunk

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes streamed reply text to the generation state and records the final reply
 * once the stream completes.
 */
internal class ReplyStreamCollector(
    private val model: BrainChatViewModel,
    private val finalReply: Ref.ObjectRef<String>,
) : FlowCollector<AiStreamChunk> {
    override suspend fun emit(chunk: AiStreamChunk) {
        // Each Delta carries all text so far, not an increment, so the state is replaced rather
        // than appended.
        when (chunk) {
            is AiStreamChunk.Delta -> model.generationState.value =
                BrainGenerationState.Streaming(
                    chunk.accumulatedText,
                    chunk.usingFallbackModel,
                )
            is AiStreamChunk.Completed -> {
                // generationState is left unchanged here; the full text is read back through the
                // shared ref.
                finalReply.element = chunk.fullText
            }
        }
    }
}
