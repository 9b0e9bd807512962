/*
 * Runs cloud backup and restore for a signed-in user and reports progress through one state flow.
 * On construction it watches sign-in, connectivity and two preference flags together. When all of
 * them allow it, it waits, checks them again, then backs up. Manual backup and restore share the
 * same state, so while it is Syncing no second operation starts. An offline manual backup marks
 * the sync as pending so the watcher can run it later.
 */
package com.example.data.sync

import android.util.Log
import com.example.data.network.NetworkStatusProvider
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncState
import com.example.domain.repository.AuthRepository
import com.example.domain.repository.CloudBackupRepository
import com.example.domain.repository.PreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val TAG = "CloudAutoSync"

class CloudAutoSyncCoordinator(
    private val authRepository: AuthRepository,
    private val cloudBackupRepository: CloudBackupRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val preferencesRepository: PreferencesRepository,
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, and the IO
     * dispatcher keeps network and preference work off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Backup, manual backup and restore all write this one state, and each treats a Syncing value
     * as "busy" and backs off.
     */
    private val _syncState = MutableStateFlow<CloudSyncState>(CloudSyncState.Idle)
    val syncState: StateFlow<CloudSyncState> = _syncState.asStateFlow()

    init {
        scope.launch {
            // Preferences are reduced to one flag, autoBackupEnabled && pendingCloudSync. That way
            // distinctUntilChanged drops emissions from unrelated preference changes, and a new
            // run is only considered when sign-in, connectivity or that flag actually changes.
            combine(
                authRepository.authState,
                networkStatusProvider.isOnline,
                preferencesRepository.preferences,
            ) { authState, isOnline, preferences ->
                Triple(authState, isOnline, preferences.autoBackupEnabled && preferences.pendingCloudSync)
            }
                .distinctUntilChanged()
                .collect { (authState, isOnline, shouldBackup) ->
                    if (authState !is AuthUserState.SignedIn) return@collect
                    if (!isOnline || !shouldBackup) return@collect
                    // Wait briefly, then re-check the current conditions before backing up.
                    delay(1500)
                    // These are fresh reads, not the emitted values, because any condition may
                    // have changed during the 1500 ms delay. For example, the user may have signed
                    // out or gone offline.
                    val currentPreferences = preferencesRepository.preferences.first()
                    val currentAuthState = authRepository.authState.value
                    if (currentAuthState !is AuthUserState.SignedIn) return@collect
                    if (!networkStatusProvider.isOnline.value) return@collect
                    if (!currentPreferences.autoBackupEnabled || !currentPreferences.pendingCloudSync) return@collect
                    // A manual backup or a restore started meanwhile is left running instead of
                    // being overlapped.
                    if (_syncState.value is CloudSyncState.Syncing) return@collect
                    runBackup(currentAuthState)
                }
        }
    }

    /**
     * The chosen state is both returned to the caller and published. Sign-in is checked first, so
     * a signed-out offline user gets the sign-in error, not the offline one.
     */
    suspend fun triggerManualBackup(): CloudSyncState {
        val authState = authRepository.authState.value
        if (authState !is AuthUserState.SignedIn) {
            return CloudSyncState.Error("Sign in with Google or Email first to use Cloud Backup.").also {
                _syncState.value = it
            }
        }
        return if (networkStatusProvider.isOnline.value) {
            // A backup or restore already running is left to finish; no second one starts.
            if (_syncState.value is CloudSyncState.Syncing) CloudSyncState.Syncing else runBackup(authState)
        } else {
            // This pending flag lets the automatic watcher start a backup once online, but only if
            // autoBackupEnabled is also true.
            preferencesRepository.setPendingCloudSync(true)
            return CloudSyncState.Error("Device is offline. Changes are saved locally and queued for sync.").also {
                _syncState.value = it
            }
        }
    }

    suspend fun triggerRestore(): CloudSyncState {
        val authState = authRepository.authState.value
        if (authState !is AuthUserState.SignedIn) {
            return CloudSyncState.Error("Sign in with Google or Email first to restore from Cloud Backup.").also {
                _syncState.value = it
            }
        }
        if (!networkStatusProvider.isOnline.value) {
            return CloudSyncState.Error("Internet connection is required to restore from Cloud.").also {
                _syncState.value = it
            }
        }

        // While busy this returns Syncing without touching the published state.
        if (_syncState.value is CloudSyncState.Syncing) return CloudSyncState.Syncing
        _syncState.value = CloudSyncState.Syncing
        // fold turns the Result into Success with isRestore = true, or into Error. When the
        // throwable has no localized message, Error uses a fixed text.
        return cloudBackupRepository.restoreFromCloud(authState).fold(
            onSuccess = { summary ->
                CloudSyncState.Success(summary = summary, isRestore = true).also {
                    _syncState.value = it
                }
            },
            onFailure = { throwable ->
                CloudSyncState.Error(throwable.localizedMessage ?: "Cloud restore failed.").also {
                    _syncState.value = it
                }
            },
        )
    }

    fun clearSyncFeedback() {
        // Syncing is kept so a running operation's result still lands and the busy guard stays in
        // place.
        if (_syncState.value !is CloudSyncState.Syncing) {
            _syncState.value = CloudSyncState.Idle
        }
    }

    private suspend fun runBackup(authState: AuthUserState.SignedIn): CloudSyncState {
        // Syncing is published before the call so triggers that arrive during the backup see the
        // busy state.
        _syncState.value = CloudSyncState.Syncing
        return cloudBackupRepository.backupToCloud(authState).fold(
            onSuccess = { summary ->
                Log.d(TAG, "Cloud backup succeeded with ${summary.totalItems} item(s)")
                CloudSyncState.Success(summary = summary, isRestore = false).also { _syncState.value = it }
            },
            onFailure = { throwable ->
                Log.w(TAG, "Cloud backup failed", throwable)
                CloudSyncState.Error(throwable.localizedMessage ?: "Cloud backup failed.").also { _syncState.value = it }
            },
        )
    }
}
