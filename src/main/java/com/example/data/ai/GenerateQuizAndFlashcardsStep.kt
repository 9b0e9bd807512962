/*
 * Returns a block that streams the prompt from whichever model it receives, ignoring the Boolean.
 */
package com.example.data.ai

import com.google.firebase.ai.GenerativeModel

fun generateQuizAndFlashcardsStep(prompt: String): suspend (GenerativeModel, Boolean) -> String {
    return { model: GenerativeModel, _: Boolean ->
        val streamBuffer = StringBuilder()
        // Each call uses a new buffer, so text from separate attempts is kept apart.
        model.generateContentStream(prompt).collect(GenerateQuizAndFlashcardsCollector(streamBuffer))
        streamBuffer.toString()
    }
}
