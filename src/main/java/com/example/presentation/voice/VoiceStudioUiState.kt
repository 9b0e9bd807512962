package com.example.presentation.voice

import com.example.domain.model.AppLanguage
import com.example.domain.model.Note
import com.example.domain.model.SavedAnswer
import com.example.domain.model.TtsUiState

// --- UI State Container ---

data class VoiceStudioUiState(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val ttsState: TtsUiState = TtsUiState(),
    val customScript: String = "",
    val recognizedTranscript: String = "",
    val isListening: Boolean = false,
    val sttError: String? = null,
    val savedAnswers: List<SavedAnswer> = emptyList(),
    val pinnedNotes: List<Note> = emptyList()
)
