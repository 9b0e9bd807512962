package com.example.presentation.lab

import com.example.domain.model.GeneratedStudyQuizPayload
import com.example.domain.model.QuizAttempt

/**
 * Quiz and flashcard state: the topic typed, the current run through the payload's questions,
 * the flipped flashcards and the stored attempts. Defaults give an empty topic and no quiz.
 */
data class QuizLabUiState(
    val topicInput: String = "",
    val isGenerating: Boolean = false,
    val payload: GeneratedStudyQuizPayload? = null,
    val currentQuestionIndex: Int = 0,
    val selectedOptionIndex: Int? = null,
    val isAnswerChecked: Boolean = false,
    val correctCount: Int = 0,
    val isFinished: Boolean = false,
    val flippedFlashcards: Set<Int> = emptySet(),
    val errorMessage: String? = null,
    val attempts: List<QuizAttempt> = emptyList(),
)
