package com.example.presentation.memory

import com.example.domain.model.Note
import com.example.domain.model.SavedAnswer

/**
 * Immutable presentation state for the Memory Vault screen. It composes per-section
 * [VaultSectionState]s and the optional dialog states for detail and editing.
 */
data class MemoryVaultUiState(
    val selectedTab: MemoryVaultTab = MemoryVaultTab.NOTES,
    val searchQuery: String = "",
    val notesState: VaultSectionState<Note> = VaultSectionState.Loading,
    val savedAnswersState: VaultSectionState<SavedAnswer> = VaultSectionState.Loading,
    val hasAnyNotes: Boolean = false,
    val hasAnyAnswers: Boolean = false,
    val viewingNote: Note? = null,
    val viewingSavedAnswer: SavedAnswer? = null,
    val noteEditor: NoteEditorState? = null,
    val savedAnswerEditor: SavedAnswerEditorState? = null,
    val actionError: String? = null,
)
