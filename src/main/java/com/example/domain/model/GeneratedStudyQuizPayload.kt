/*
 * Serializable study quiz for one topic; missing questions or flashcards decode as empty lists.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class GeneratedStudyQuizPayload(
    val topic: String,
    val questions: List<QuizQuestionItem> = emptyList(),
    val flashcards: List<FlashcardItem> = emptyList()
)
