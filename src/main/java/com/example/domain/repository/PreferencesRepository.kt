/*
 * Contract for app settings: one Flow gives the whole AppPreferences, another only the language,
 * and each suspend setter writes one setting.
 */
package com.example.domain.repository

import com.example.domain.model.AppLanguage
import com.example.domain.model.AppPreferences
import com.example.domain.model.AppThemeMode
import kotlinx.coroutines.flow.Flow

interface PreferencesRepository {
    val preferences: Flow<AppPreferences>
    val selectedLanguage: Flow<AppLanguage>

    suspend fun setLanguage(language: AppLanguage)
    suspend fun setThemeMode(themeMode: AppThemeMode)
    suspend fun setCompactCards(compact: Boolean)
    suspend fun setOnboardingCompleted(completed: Boolean)
    /**
     * Its body is empty, so an implementation that doesn't override it does nothing on this call.
     */
    suspend fun setTermsAccepted(accepted: Boolean) {}
    suspend fun setAutoBackupEnabled(enabled: Boolean)
    suspend fun setLastCloudSyncAt(timestamp: Long)
    suspend fun setPendingCloudSync(pending: Boolean)
    /**
     * Each of the three parameters defaults to null, so a caller can name just the ones it passes.
     */
    suspend fun setVoiceSettings(
        voiceId: String? = null,
        pitch: Float? = null,
        speed: Float? = null
    )
}
