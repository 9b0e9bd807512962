/*
 * Accumulates each streamed chunk's text into the shared buffer passed in by the caller.
 */
package com.example.data.ai

import com.google.firebase.ai.type.GenerateContentResponse

import kotlinx.coroutines.flow.FlowCollector

class GenerateQuizAndFlashcardsCollector(private val buffer: StringBuilder) : FlowCollector<GenerateContentResponse> {
    override suspend fun emit(value: GenerateContentResponse) {
        // A chunk without text contributes nothing.
        buffer.append(value.text ?: "")
    }
}
