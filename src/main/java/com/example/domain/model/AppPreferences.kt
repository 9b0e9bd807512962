/*
 * Groups the language, theme, onboarding, backup, cloud sync, voice and terms settings into one
 * immutable value.
 */
package com.example.domain.model

/**
 * Every field has a default, so AppPreferences() yields a complete set of settings, and single
 * values change through copy().
 */
data class AppPreferences(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val themeMode: AppThemeMode = AppThemeMode.COSMIC_NAVY,
    val onboardingCompleted: Boolean = false,
    val compactCards: Boolean = false,
    val autoBackupEnabled: Boolean = true,
    val pendingCloudSync: Boolean = false,
    val lastCloudSyncAt: Long = 0L,
    val selectedVoiceName: String = "",
    val voicePitch: Float = 1.04f,
    val voiceSpeed: Float = 0.96f,
    val termsAccepted: Boolean = false
)
