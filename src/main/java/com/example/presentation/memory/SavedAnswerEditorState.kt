package com.example.presentation.memory

/** Form state for creating or editing a saved answer. */
data class SavedAnswerEditorState(
    val id: Long = 0L,
    val question: String = "",
    val answer: String = "",
    val category: String = "",
    val createdAt: Long = 0L,
    val validationError: String? = null,
)
