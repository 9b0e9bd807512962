/*
 * Bundles the voice screen's text labels into one immutable value, so each language is supplied as
 * a single instance with data-class equality and copy.
 */
package com.example.ui.localization

/**
 * Every field is a non-null String without a default, so adding one breaks every existing
 * constructor call.
 */
data class VoiceStrings(
    val heroBadge: String,
    val engineReadyLabel: String,
    val engineLoadingLabel: String,
    val testFemaleVoiceLabel: String,
    val stopVoiceLabel: String,
    val speedLabel: String,
    val pitchLabel: String,
    val voiceSelectionLabel: String,
    val offlineVoiceBadge: String,
    val cloudVoiceBadge: String,
    val sttCardTitle: String,
    val sttHint: String,
    val startListeningLabel: String,
    val stopListeningLabel: String,
    val sttSpeakBackLabel: String,
    val micPermissionDenied: String,
    val customTextTitle: String,
    val customTextHint: String,
    val speakCustomLabel: String,
    val savedAudioTitle: String,
    val emptySavedAudio: String,
    val okLabel: String
)
