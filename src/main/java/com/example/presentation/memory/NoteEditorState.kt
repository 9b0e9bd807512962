package com.example.presentation.memory

/** Form state for creating or editing a note. */
data class NoteEditorState(
    val id: Long = 0L,
    val title: String = "",
    val content: String = "",
    val tag: String = "",
    val isPinned: Boolean = false,
    val createdAt: Long = 0L,
    val validationError: String? = null,
)
