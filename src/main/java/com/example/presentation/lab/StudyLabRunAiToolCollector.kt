/*
 * Collects a streamed AI tool run. Each delta replaces the view model's AI state with a streaming
 * snapshot, and the completion chunk is written into reference cells owned by the caller.
 */
package com.example.presentation.lab

import com.example.domain.repository.AiStreamChunk

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class StudyLabRunAiToolCollector<T>(private val model: StudyLabViewModel, private val finalText: Ref.ObjectRef<String?>, private val modelUsed: Ref.ObjectRef<String?>) : FlowCollector<AiStreamChunk> {
        override suspend fun emit(value: AiStreamChunk) {
            when (value) {
                is AiStreamChunk.Delta -> {
                    // Deltas carry the accumulated text, so each update overwrites the shown text
                    // rather than appending to it.
                    model.localState.update { s ->
                        s.copy(
                            aiState = LabAiState.Streaming(
                                text = value.accumulatedText,
                                usingFallbackModel = value.usingFallbackModel
                            )
                        )
                    }
                }
                is AiStreamChunk.Completed -> {
                    // No UI state changes here, and the cells stay null if no Completed chunk
                    // arrives, so the caller reads them only after collection returns.
                    finalText.element = value.fullText
                    modelUsed.element = value.modelUsed
                }
            }
        }
    }
