/*
 * Immutable snapshot of text-to-speech state for the screen: readiness, current speaking item,
 * chosen voice and choices, rate, pitch and any error.
 */
package com.example.domain.model

data class TtsUiState(
    val isReady: Boolean = false,
    val isSpeaking: Boolean = false,
    val activeSpeakId: String? = null,
    val voiceLabel: String = "",
    val selectedVoiceId: String = "",
    val availableVoices: List<TtsVoiceOption> = emptyList(),
    val speechRate: Float = 0.96f,
    val speechPitch: Float = 1.04f,
    val errorMessage: String? = null
)
