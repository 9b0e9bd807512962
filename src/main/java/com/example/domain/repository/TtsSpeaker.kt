/*
 * Contract for text-to-speech: a StateFlow publishes the current TtsUiState, and the other calls
 * control speaking, language, voice, pitch, rate and error clearing.
 */
package com.example.domain.repository

import com.example.domain.model.AppLanguage
import com.example.domain.model.TtsUiState
import kotlinx.coroutines.flow.StateFlow

interface TtsSpeaker {
    val state: StateFlow<TtsUiState>
    fun applyLanguage(language: AppLanguage)
    /**
     * Gets the language on each call as well, apart from applyLanguage.
     */
    fun speak(id: String, rawText: String, language: AppLanguage)
    fun stop()
    fun setSpeechPitch(pitch: Float)
    fun setSpeechRate(rate: Float)
    fun selectVoice(voiceId: String)
    fun clearError()
}
