/*
 * One flashcard's front and back text, serializable with kotlinx.serialization.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FlashcardItem(
    val front: String,
    val back: String
)
