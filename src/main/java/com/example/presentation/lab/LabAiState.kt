/*
 * Models an AI tool's status as exactly one of five variants, so a screen matches on one value
 * instead of juggling separate flags.
 */
package com.example.presentation.lab

/** UI state for AI-powered lab tools. */
sealed interface LabAiState {
    data object Idle : LabAiState
    data object Loading : LabAiState
    data class Streaming(val text: String, val usingFallbackModel: Boolean) : LabAiState
    /**
     * Unlike Streaming, this names the model used as a string instead of carrying a fallback flag.
     */
    data class Success(val text: String, val modelUsed: String) : LabAiState
    data class Error(val message: String) : LabAiState
}
