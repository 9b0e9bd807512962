/*
 * Invokes the block on the primary model, passing false as the flag.
 */
package com.example.data.ai

import com.google.firebase.ai.GenerativeModel

suspend fun runWithPrimaryModel(block: suspend (GenerativeModel, Boolean) -> String, primary: GenerativeModel): String {
    return block(primary, false)
}
