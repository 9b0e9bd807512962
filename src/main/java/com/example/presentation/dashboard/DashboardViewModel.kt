/*
 * Builds the dashboard's single screen state and handles the screen's user events. Injected flows
 * for preferences, modules, network, auth and sync are merged with three private MutableStateFlows
 * (sign-in progress, error text, cleared flag) into one StateFlow that starts as Loading. Event
 * handlers never write uiState directly: they launch work in viewModelScope against use cases,
 * repositories or the sync coordinator, or set the private flags, and the result reaches the UI
 * only when one of the observed flows emits again. Handlers that need an optional dependency
 * return early and do nothing when it is null. Factory passes its constructor arguments through
 * unchanged.
 */
package com.example.presentation.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.auth.GoogleSignInCancelledException
import com.example.data.network.NetworkStatusProvider
import com.example.data.sync.CloudAutoSyncCoordinator
import com.example.domain.model.AppLanguage
import com.example.domain.model.AppThemeMode
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncState
import com.example.domain.model.ModuleId
import com.example.domain.model.SessionMode
import com.example.domain.model.UniverseModule
import com.example.domain.repository.AuthRepository
import com.example.domain.repository.CloudBackupRepository
import com.example.domain.repository.PreferencesRepository
import com.example.domain.usecase.GetUniverseModulesUseCase
import com.example.domain.usecase.ObservePreferencesUseCase
import com.example.domain.usecase.SetCompactCardsUseCase
import com.example.domain.usecase.SetLanguageUseCase
import com.example.domain.usecase.SetOnboardingCompletedUseCase
import com.example.domain.usecase.SetThemeModeUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Dashboard screen.
 *
 * Combines preferences, universe modules, network status, auth state, and cloud sync state into
 * a single [DashboardUiState]. Auth and sync dependencies are optional — when absent, fixed
 * guest / idle / offline flows are used instead.
 *
 * The outer [combine] takes the preference, module and network flows; auth and sync state
 * are handled by a second combine and folded into [DashboardUiState.Ready].
 */
class DashboardViewModel(
    observePreferencesUseCase: ObservePreferencesUseCase,
    private val setLanguageUseCase: SetLanguageUseCase,
    private val setThemeModeUseCase: SetThemeModeUseCase,
    private val setCompactCardsUseCase: SetCompactCardsUseCase,
    private val setOnboardingCompletedUseCase: SetOnboardingCompletedUseCase,
    private val getUniverseModulesUseCase: GetUniverseModulesUseCase,
    networkStatusProvider: NetworkStatusProvider? = null,
    private val authRepository: AuthRepository? = null,
    private val cloudAutoSyncCoordinator: CloudAutoSyncCoordinator? = null,
    private val cloudBackupRepository: CloudBackupRepository? = null,
    private val preferencesRepository: PreferencesRepository? = null,
) : ViewModel() {

    // -------------------------------------------------------------------------
    // Auth / sync local UI state
    // -------------------------------------------------------------------------

    /** Whether a Google sign-in flow is in progress. */
    private val _isSigningIn = MutableStateFlow(false)

    /** Error message from the last failed sign-in or clear attempt, or null when no error. */
    private val _authError = MutableStateFlow<String?>(null)

    /** Transient flag set to true after a successful local-data clear. Reset on dismiss. */
    private val _localDataCleared = MutableStateFlow(false)

    // -------------------------------------------------------------------------
    // Use-case flows
    // -------------------------------------------------------------------------

    private val onlineFlow = networkStatusProvider?.isOnline ?: MutableStateFlow(false)

    // -------------------------------------------------------------------------
    // Auth / sync flows (fixed fallbacks when coordinator/repository not injected)
    // -------------------------------------------------------------------------

    private val authStateFlow = authRepository?.authState
        ?: kotlinx.coroutines.flow.MutableStateFlow(AuthUserState.Guest)

    /**
     * combine emits nothing until every input has emitted once, so these fallback
     * MutableStateFlows supply a first value and nothing writes to them afterwards. Without a
     * coordinator the sync state therefore stays Idle for the ViewModel's lifetime.
     */
    private val syncStateFlow = cloudAutoSyncCoordinator?.syncState
        ?: kotlinx.coroutines.flow.MutableStateFlow(CloudSyncState.Idle)

    // -------------------------------------------------------------------------
    // Combined UI state
    // -------------------------------------------------------------------------

    /**
     * Aggregates all DashboardViewModel state into a single [DashboardUiState].
     *
     * Structure:
     * - Inner combine: auth + local UI state → AccountMeta
     * - Outer combine: preferences, modules, network status and AccountMeta → Ready state
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        observePreferencesUseCase(),
        getUniverseModulesUseCase(),
        onlineFlow,
        // Auth user state + sign-in progress + error + sync state + cleared flag
        combine(
            authStateFlow,
            _isSigningIn,
            _authError,
            syncStateFlow,
            _localDataCleared,
        ) { authUser, signingIn, authErr, syncState, cleared ->
            AccountMeta(
                authUser = authUser,
                isSigningIn = signingIn,
                authError = authErr,
                cloudSyncState = syncState,
                localDataCleared = cleared,
            )
        },
    ) { preferences, modules, isOnline, meta ->
        DashboardUiState.Ready(
            preferences = preferences,
            sessionMode = when (meta.authUser) {
                is AuthUserState.SignedIn -> SessionMode.ACCOUNT
                else -> SessionMode.GUEST
            },
            modules = modules,
            isOnline = isOnline,
            authUser = meta.authUser,
            isSigningIn = meta.isSigningIn,
            authError = meta.authError,
            cloudSyncState = meta.cloudSyncState,
            localDataCleared = meta.localDataCleared,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(0),
        initialValue = DashboardUiState.Loading,
    )

    // -------------------------------------------------------------------------
    // Preference events
    // -------------------------------------------------------------------------

    fun onLanguageSelected(language: AppLanguage) {
        // The suspend use case runs in viewModelScope, so it is cancelled if the ViewModel is
        // cleared first. The new language shows on screen only if observePreferencesUseCase later
        // emits it.
        viewModelScope.launch {
            setLanguageUseCase(language)
        }
    }

    /**
     * Same pattern as onLanguageSelected: it fires and returns at once, and any visible change
     * comes back through the preferences flow.
     */
    fun onThemeModeSelected(themeMode: AppThemeMode) {
        viewModelScope.launch {
            setThemeModeUseCase(themeMode)
        }
    }

    /**
     * Fires and returns at once, like the other preference setters; the card density the UI shows
     * follows the preferences flow, not this call.
     */
    fun onCompactCardsChanged(compact: Boolean) {
        viewModelScope.launch {
            setCompactCardsUseCase(compact)
        }
    }

    fun onReopenOnboarding(onNavigate: () -> Unit) {
        viewModelScope.launch {
            // The flag is written before onNavigate runs. If the scope is cancelled during the
            // write, navigation never happens.
            setOnboardingCompletedUseCase(false)
            onNavigate()
        }
    }

    /**
     * Starts the Google sign-in flow.
     * No-op if [authRepository] is absent or sign-in is already in progress.
     */
    fun onSignInWithGoogle(activityContext: Context) {
        // With no auth repository the call is ignored and no progress or error state is touched.
        val repo = authRepository ?: return
        // This guard stops a second tap from starting an overlapping sign-in while _isSigningIn is
        // still true.
        if (_isSigningIn.value) return
        viewModelScope.launch {
            _isSigningIn.value = true
            // Clears the error from an earlier attempt so a stale banner does not stay visible
            // while the new attempt runs.
            _authError.value = null
            val result = repo.signInWithGoogle(activityContext)
            // Success needs no handling here; a signed-in user reaches the UI through
            // authRepository.authState.
            result.onFailure { err ->
                // Cancelled flows are silent — do not show an error banner.
                if (err !is GoogleSignInCancelledException) {
                    // The fixed text is used when the exception has no localized message. This
                    // field is shared with onClearLocalData, so the newest failure of either
                    // action overwrites the other.
                    _authError.value = err.localizedMessage ?: "Google Sign-In failed."
                }
            }
            // Runs after success, failure and user cancellation alike, so the progress indicator
            // clears in all three cases.
            _isSigningIn.value = false
        }
    }

    /**
     * The sign-out Result or return value is not inspected. Session mode switches to GUEST only
     * when authState stops reporting SignedIn.
     */
    fun onSignOut() {
        val repo = authRepository ?: return
        viewModelScope.launch {
            repo.signOut()
            // Runs only after signOut returns, so sync messages left over from the signed-out
            // account are cleared afterwards. It is skipped when no coordinator is injected.
            cloudAutoSyncCoordinator?.clearSyncFeedback()
        }
    }

    /**
     * Clears both sign-in errors and local-data-clear errors, because both are stored in
     * _authError.
     */
    fun onDismissAuthError() {
        _authError.value = null
    }

    /**
     * Only persists the toggle. The UI reflects it only if the preferences flow carries the
     * auto-backup setting.
     */
    fun onAutoBackupChanged(enabled: Boolean) {
        val repo = preferencesRepository ?: return
        viewModelScope.launch {
            repo.setAutoBackupEnabled(enabled)
        }
    }

    /**
     * Without a coordinator the button does nothing. Otherwise the backup's progress and outcome
     * can reach uiState only through the coordinator's syncState.
     */
    fun onBackupNow() {
        val coordinator = cloudAutoSyncCoordinator ?: return
        viewModelScope.launch {
            coordinator.triggerManualBackup()
        }
    }

    /**
     * Mirrors onBackupNow: the restore's progress and result can show only through the
     * coordinator's syncState.
     */
    fun onRestoreNow() {
        val coordinator = cloudAutoSyncCoordinator ?: return
        viewModelScope.launch {
            coordinator.triggerRestore()
        }
    }

    /**
     * Called directly rather than launched, so it runs on the caller's thread and is a no-op when
     * no coordinator exists.
     */
    fun onClearSyncFeedback() {
        cloudAutoSyncCoordinator?.clearSyncFeedback()
    }

    fun onClearLocalData() {
        val repo = cloudBackupRepository ?: return
        viewModelScope.launch {
            // Returns a Result, and exactly one of the two callbacks below runs.
            val result = repo.clearLocalStudyData()
            result.onSuccess {
                // The flag stays true until onDismissClearedMessage resets it, so the confirmation
                // survives further uiState emissions.
                _localDataCleared.value = true
            }
            // Failures reuse the auth error banner and are dismissed through onDismissAuthError.
            result.onFailure { err ->
                _authError.value = err.localizedMessage ?: "Unable to clear local data."
            }
        }
    }

    /**
     * Resets the flag after the UI has shown the confirmation. If it is not reset, the next state
     * still reports the data as cleared.
     */
    fun onDismissClearedMessage() {
        _localDataCleared.value = false
    }

    /**
     * Always writes true; nothing in this class sets acceptance back to false.
     */
    fun onAcceptTerms() {
        val repo = preferencesRepository ?: return
        viewModelScope.launch {
            repo.setTermsAccepted(true)
        }
    }

    /**
     * A synchronous lookup delegated to the use case, independent of uiState, so it can be called
     * before the state leaves Loading.
     */
    fun getModuleById(moduleId: ModuleId): UniverseModule =
        getUniverseModulesUseCase.getById(moduleId)

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    /** Grouped auth + sync state for the inner combine block. */
    private data class AccountMeta(
        val authUser: AuthUserState,
        val isSigningIn: Boolean,
        val authError: String?,
        val cloudSyncState: CloudSyncState,
        val localDataCleared: Boolean,
    )

    /**
     * Holds the same dependencies as the ViewModel constructor, including the optional nullable
     * ones, and forwards them by name. Each create call builds a fresh instance.
     */
    class Factory(
        private val observePreferencesUseCase: ObservePreferencesUseCase,
        private val setLanguageUseCase: SetLanguageUseCase,
        private val setThemeModeUseCase: SetThemeModeUseCase,
        private val setCompactCardsUseCase: SetCompactCardsUseCase,
        private val setOnboardingCompletedUseCase: SetOnboardingCompletedUseCase,
        private val getUniverseModulesUseCase: GetUniverseModulesUseCase,
        private val networkStatusProvider: NetworkStatusProvider? = null,
        private val authRepository: AuthRepository? = null,
        private val cloudAutoSyncCoordinator: CloudAutoSyncCoordinator? = null,
        private val cloudBackupRepository: CloudBackupRepository? = null,
        private val preferencesRepository: PreferencesRepository? = null,
    ) : androidx.lifecycle.ViewModelProvider.Factory {
        // modelClass is never inspected. Every call returns a DashboardViewModel cast to T, so the
        // cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
            return DashboardViewModel(
                observePreferencesUseCase = observePreferencesUseCase,
                setLanguageUseCase = setLanguageUseCase,
                setThemeModeUseCase = setThemeModeUseCase,
                setCompactCardsUseCase = setCompactCardsUseCase,
                setOnboardingCompletedUseCase = setOnboardingCompletedUseCase,
                getUniverseModulesUseCase = getUniverseModulesUseCase,
                networkStatusProvider = networkStatusProvider,
                authRepository = authRepository,
                cloudAutoSyncCoordinator = cloudAutoSyncCoordinator,
                cloudBackupRepository = cloudBackupRepository,
                preferencesRepository = preferencesRepository,
            ) as T
        }
    }
}
