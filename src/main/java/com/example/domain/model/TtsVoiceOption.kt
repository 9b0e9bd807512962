/*
 * Describes one selectable voice with its label, locale tag and offline readiness.
 */
package com.example.domain.model

data class TtsVoiceOption(
    val id: String,
    val displayLabel: String,
    val isOfflineReady: Boolean,
    val localeTag: String
)
