/*
 * Invokes the block on the fallback model, passing true as the flag.
 */
package com.example.data.ai

import com.google.firebase.ai.GenerativeModel

suspend fun runWithFallbackModel(block: suspend (GenerativeModel, Boolean) -> String, fallback: GenerativeModel): String {
    return block(fallback, true)
}
