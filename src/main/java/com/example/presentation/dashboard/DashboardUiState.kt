/*
 * Models the dashboard screen as either Loading or Ready; Ready bundles preferences, session mode
 * and modules with account, sign-in and sync flags, whose defaults mean only the first three must
 * be supplied.
 */
package com.example.presentation.dashboard

import com.example.domain.model.AppLanguage
import com.example.domain.model.AppPreferences
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncState
import com.example.domain.model.SessionMode
import com.example.domain.model.UniverseModule

sealed interface DashboardUiState {
    data object Loading : DashboardUiState

    data class Ready(
        val preferences: AppPreferences,
        val sessionMode: SessionMode,
        val modules: List<UniverseModule>,
        val isOnline: Boolean = false,
        val authUser: AuthUserState = AuthUserState.Guest,
        val isSigningIn: Boolean = false,
        val authError: String? = null,
        val cloudSyncState: CloudSyncState = CloudSyncState.Idle,
        val localDataCleared: Boolean = false,
    ) : DashboardUiState {
        /**
         * Read from preferences on each access, so it always matches them.
         */
        val selectedLanguage: AppLanguage
            get() = preferences.language

        /**
         * Null unless authUser is SignedIn, so Guest or any other state gives null here and for
         * accountEmail.
         */
        val accountName: String?
            get() = (authUser as? AuthUserState.SignedIn)?.displayName

        val accountEmail: String?
            get() = (authUser as? AuthUserState.SignedIn)?.email
    }
}
