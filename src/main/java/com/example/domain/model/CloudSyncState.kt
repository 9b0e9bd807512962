/*
 * Sealed, so a when expression over it can cover the Idle, Syncing, Success and Error states
 * without an else branch.
 */
package com.example.domain.model

sealed interface CloudSyncState {
    data object Idle : CloudSyncState
    data object Syncing : CloudSyncState
    /**
     * isRestore defaults to false, marking an ordinary sync unless set.
     */
    data class Success(val summary: CloudSyncSummary, val isRestore: Boolean = false) : CloudSyncState
    data class Error(val message: String) : CloudSyncState
}
