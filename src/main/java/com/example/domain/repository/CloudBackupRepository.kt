/*
 * Contract for copying study data to and from the cloud, and for wiping the local study data.
 */
package com.example.domain.repository

import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncSummary

interface CloudBackupRepository {
    /**
     * Backup and restore take the SignedIn state, so a caller must have a signed-in user before
     * calling either.
     */
    suspend fun backupToCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary>
    suspend fun restoreFromCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary>
    suspend fun clearLocalStudyData(): Result<Unit>
}
