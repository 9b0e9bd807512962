/*
 * Stores the app's settings in a Preferences DataStore and exposes them together as a single
 * AppPreferences flow. Reads go through `preferences`, which falls back to empty preferences on IO
 * errors, fills in defaults and clamps the voice values. Each setter runs its own `dataStore.edit`
 * transaction over one key, or over a few keys for the voice settings. The private Keys object is
 * shared by the read mapping and the setters, so both sides always use the same stored names.
 */
package com.example.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.domain.model.AppLanguage
import com.example.domain.model.AppPreferences
import com.example.domain.model.AppThemeMode
import com.example.domain.repository.PreferencesRepository
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * One preferences file per process, as DataStore requires.
 */
val Context.aivoraDataStore: DataStore<Preferences> by preferencesDataStore(name = "aivora_preferences")

class DataStorePreferencesRepository(
    private val dataStore: DataStore<Preferences>,
) : PreferencesRepository {
    // Takes applicationContext so the delegate-backed store is bound to the application rather
    // than to whatever shorter-lived context the caller passes.
    constructor(context: Context) : this(context.applicationContext.aivoraDataStore)

    // Absent keys become defaults, with autoBackupEnabled defaulting to true and the other flags
    // to false. Voice values are clamped on read, so a stored pitch of 2.0 reads back as 1.35 and
    // a missing speed reads as 0.96.
    override val preferences: Flow<AppPreferences> = dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // An unreadable file yields empty preferences, so the mapping below emits all
                // defaults instead of ending the flow.
                emit(emptyPreferences())
            } else {
                // Any non-IO failure still reaches collectors.
                throw exception
            }
        }
        .map { preferences ->
            AppPreferences(
                language = AppLanguage.fromCode(preferences[Keys.SELECTED_LANGUAGE]),
                themeMode = AppThemeMode.fromStorageKey(preferences[Keys.SELECTED_THEME]),
                onboardingCompleted = preferences[Keys.ONBOARDING_COMPLETED] ?: false,
                compactCards = preferences[Keys.COMPACT_CARDS] ?: false,
                autoBackupEnabled = preferences[Keys.AUTO_BACKUP_ENABLED] ?: true,
                pendingCloudSync = preferences[Keys.PENDING_CLOUD_SYNC] ?: false,
                lastCloudSyncAt = preferences[Keys.LAST_CLOUD_SYNC_AT] ?: 0L,
                selectedVoiceName = preferences[Keys.SELECTED_VOICE_NAME].orEmpty(),
                voicePitch = (preferences[Keys.VOICE_PITCH] ?: 1.04f).coerceIn(0.75f, 1.35f),
                voiceSpeed = (preferences[Keys.VOICE_SPEED] ?: 0.96f).coerceIn(0.70f, 1.35f),
                termsAccepted = preferences[Keys.TERMS_ACCEPTED] ?: false,
            )
        }

    // Inherits the IO fallback, and because map does not deduplicate, it can re-emit the same
    // language whenever any other key changes.
    override val selectedLanguage: Flow<AppLanguage> = preferences.map { it.language }

    override suspend fun setLanguage(language: AppLanguage) {
        dataStore.edit { preferences ->
            preferences[Keys.SELECTED_LANGUAGE] = language.code
        }
    }

    override suspend fun setThemeMode(themeMode: AppThemeMode) {
        dataStore.edit { preferences ->
            preferences[Keys.SELECTED_THEME] = themeMode.storageKey
        }
    }

    override suspend fun setOnboardingCompleted(completed: Boolean) {
        dataStore.edit { preferences ->
            preferences[Keys.ONBOARDING_COMPLETED] = completed
        }
    }

    override suspend fun setCompactCards(compact: Boolean) {
        dataStore.edit { preferences ->
            preferences[Keys.COMPACT_CARDS] = compact
        }
    }

    override suspend fun setAutoBackupEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[Keys.AUTO_BACKUP_ENABLED] = enabled
        }
    }

    override suspend fun setPendingCloudSync(pending: Boolean) {
        dataStore.edit { preferences ->
            preferences[Keys.PENDING_CLOUD_SYNC] = pending
        }
    }

    // Zero is also what is read when nothing is stored, so writing 0 cannot be told apart from
    // never having synced.
    override suspend fun setLastCloudSyncAt(timestamp: Long) {
        dataStore.edit { preferences ->
            preferences[Keys.LAST_CLOUD_SYNC_AT] = timestamp
        }
    }

    // A null argument leaves its stored value untouched, so callers can change one field alone.
    // All non-null values are written in one transaction. Pitch and speed use the same ranges as
    // the read side, so a speed of 0.5 is stored as 0.70.
    override suspend fun setVoiceSettings(voiceId: String?, pitch: Float?, speed: Float?) {
        dataStore.edit { preferences ->
            voiceId?.let { preferences[Keys.SELECTED_VOICE_NAME] = it }
            pitch?.let { preferences[Keys.VOICE_PITCH] = it.coerceIn(0.75f, 1.35f) }
            speed?.let { preferences[Keys.VOICE_SPEED] = it.coerceIn(0.70f, 1.35f) }
        }
    }

    override suspend fun setTermsAccepted(accepted: Boolean) {
        dataStore.edit { preferences ->
            preferences[Keys.TERMS_ACCEPTED] = accepted
        }
    }

    // These strings are the on-disk key names. Changing one leaves the old value unreachable, and
    // that setting then reads back as its default.
    private object Keys {
        val SELECTED_LANGUAGE: Preferences.Key<String> = stringPreferencesKey("selected_language")
        val SELECTED_THEME: Preferences.Key<String> = stringPreferencesKey("selected_theme")
        val ONBOARDING_COMPLETED: Preferences.Key<Boolean> = booleanPreferencesKey("onboarding_completed")
        val COMPACT_CARDS: Preferences.Key<Boolean> = booleanPreferencesKey("compact_cards")
        val AUTO_BACKUP_ENABLED: Preferences.Key<Boolean> = booleanPreferencesKey("auto_backup_enabled")
        val PENDING_CLOUD_SYNC: Preferences.Key<Boolean> = booleanPreferencesKey("pending_cloud_sync")
        val LAST_CLOUD_SYNC_AT: Preferences.Key<Long> = longPreferencesKey("last_cloud_sync_at")
        val SELECTED_VOICE_NAME: Preferences.Key<String> = stringPreferencesKey("selected_voice_name")
        val VOICE_PITCH: Preferences.Key<Float> = floatPreferencesKey("voice_pitch")
        val VOICE_SPEED: Preferences.Key<Float> = floatPreferencesKey("voice_speed")
        val TERMS_ACCEPTED: Preferences.Key<Boolean> = booleanPreferencesKey("terms_accepted")
    }
}
