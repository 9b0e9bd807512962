/*
 * Drives the welcome screen. It merges the selected language, sign-in progress, error text and
 * terms state into one WelcomeUiState stream. The screen calls handlers for language choice, the
 * terms dialog, guest entry, Google sign-in and email sign-in. Handlers only write the private
 * flows or persist through the use cases and the optional repository, and the screen sees results
 * only through uiState. Each success path records terms acceptance and onboarding completion
 * before calling its navigation callback.
 */
package com.example.presentation.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.domain.model.AppLanguage
import com.example.domain.repository.PreferencesRepository
import com.example.domain.usecase.ObserveLanguageUseCase
import com.example.domain.usecase.SetLanguageUseCase
import com.example.domain.usecase.SetOnboardingCompletedUseCase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * When preferencesRepository is null, terms acceptance lives only in memory and every persist call
 * below becomes a no-op through the safe call.
 */
class WelcomeViewModel(
    observeLanguageUseCase: ObserveLanguageUseCase,
    private val setLanguageUseCase: SetLanguageUseCase,
    private val setOnboardingCompletedUseCase: SetOnboardingCompletedUseCase,
    private val preferencesRepository: PreferencesRepository? = null
) : ViewModel() {

    /**
     * Private writable sources, each feeding one field of uiState through the combine below.
     */
    private val authNotice = MutableStateFlow<AuthAvailabilityNotice>(AuthAvailabilityNotice.None)
    private val authLoading = MutableStateFlow(false)
    private val authError = MutableStateFlow<String?>(null)
    private val localTermsAccepted = MutableStateFlow(false)
    private val showTermsDialog = MutableStateFlow(false)

    // Persisted acceptance when a repository is available, otherwise the in-memory value.
    private val termsAccepted: Flow<Boolean> =
        preferencesRepository?.preferences?.map { it.termsAccepted } ?: localTermsAccepted
    /**
     * The two terms flows are paired first so the outer combine takes five inputs. Subscribers see
     * the default WelcomeUiState() until the first combined emission. Upstream collection stays
     * active for 5 seconds after the last subscriber leaves, so a quick configuration change does
     * not restart it.
     */
    val uiState: StateFlow<WelcomeUiState> = combine(
        observeLanguageUseCase(),
        authNotice,
        authLoading,
        authError,
        combine(termsAccepted, showTermsDialog) { accepted, dialog -> accepted to dialog }
    ) { language, notice, isAuthLoading, errorText, termsState ->
        WelcomeUiState(
            selectedLanguage = language,
            authNotice = notice,
            authLoading = isAuthLoading,
            authError = errorText,
            termsAccepted = termsState.first,
            showTermsDialog = termsState.second
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        WelcomeUiState()
    )

    fun onLanguageSelected(language: AppLanguage) {
        viewModelScope.launch {
            setLanguageUseCase(language)
        }
    }

    /**
     * Sets the in-memory flag at once and persists asynchronously. With a repository, the UI
     * follows the persisted value, so the change appears once the repository's preferences flow
     * emits it.
     */
    fun onTermsAcceptanceChanged(accepted: Boolean) {
        localTermsAccepted.value = accepted
        viewModelScope.launch { preferencesRepository?.setTermsAccepted(accepted) }
    }

    fun onOpenTermsDialog() {
        showTermsDialog.value = true
    }

    fun onDismissTermsDialog() {
        showTermsDialog.value = false
    }

    /**
     * Closes the dialog, then records acceptance through the same path as the checkbox.
     */
    fun onAcceptTermsFromDialog() {
        showTermsDialog.value = false
        onTermsAcceptanceChanged(true)
    }

    /**
     * These steps run in order in one coroutine, so navigation happens only after acceptance and
     * onboarding completion are written. Because it uses viewModelScope, the callback is not
     * invoked if the ViewModel is cleared first.
     */
    fun onContinueAsGuestConfirmed(onReadyToNavigate: () -> Unit) {
        viewModelScope.launch {
            localTermsAccepted.value = true
            preferencesRepository?.setTermsAccepted(true)
            setOnboardingCompletedUseCase(true)
            onReadyToNavigate()
        }
    }

    /**
     * Clears the error and notice and shows loading while the screen obtains a Google ID token.
     * The outcome arrives through authenticateWithGoogleIdToken or onGoogleLoginError.
     */
    fun onGoogleLoginClicked() {
        authError.value = null
        authLoading.value = true
        authNotice.value = AuthAvailabilityNotice.None
    }

    fun onGoogleLoginError(message: String) {
        authLoading.value = false
        authError.value = message
        authNotice.value = AuthAvailabilityNotice.Google
    }

    fun authenticateWithGoogleIdToken(idToken: String, onAuthenticated: () -> Unit) {
        authLoading.value = true
        authError.value = null
        // The null second argument passes no access token, so the credential carries only the ID
        // token.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener { task ->
                authLoading.value = false
                // Loading was cleared before this check, so it turns off on both outcomes.
                if (task.isSuccessful) {
                    viewModelScope.launch {
                        localTermsAccepted.value = true
                        preferencesRepository?.setTermsAccepted(true)
                        setOnboardingCompletedUseCase(true)
                        authNotice.value = AuthAvailabilityNotice.None
                        onAuthenticated()
                    }
                } else {
                    // Falls back to a fixed English message when the exception is null or has no
                    // localized message.
                    authError.value = task.exception?.localizedMessage
                        ?: "Google sign-in failed. Please try again."
                    authNotice.value = AuthAvailabilityNotice.Google
                }
            }
    }

    fun onEmailLoginClicked() {
        authError.value = null
        authNotice.value = AuthAvailabilityNotice.Email
    }

    fun authenticateWithEmail(
        email: String,
        password: String,
        createAccount: Boolean,
        onAuthenticated: () -> Unit
    ) {
        val normalizedEmail = email.trim()
        // Validation messages follow the language in the current uiState snapshot, choosing the
        // Kannada text when KANNADA is selected and English otherwise.
        val isKannada = uiState.value.selectedLanguage == AppLanguage.KANNADA
        if (normalizedEmail.isBlank() || password.isBlank()) {
            authError.value = if (isKannada) {
                "ದಯವಿಟ್ಟು ಇಮೇಲ್ ಮತ್ತು ಪಾಸ್‌ವರ್ಡ್ ನಮೂದಿಸಿ."
            } else {
                "Enter your email and password."
            }
            return
        }
        // Example: the password "12345" passes the blank check but is rejected here with length 5,
        // while "123456" proceeds.
        if (password.length < 6) {
            authError.value = if (isKannada) {
                "ಪಾಸ್‌ವರ್ಡ್ ಕನಿಷ್ಠ 6 ಅಕ್ಷರಗಳಾಗಿರಬೇಕು."
            } else {
                "Password must be at least 6 characters."
            }
            return
        }

        authLoading.value = true
        authError.value = null
        val auth = FirebaseAuth.getInstance()
        // createAccount chooses registration or sign-in, and both calls return a Task handled by
        // the same listener.
        val task = if (createAccount) {
            auth.createUserWithEmailAndPassword(normalizedEmail, password)
        } else {
            auth.signInWithEmailAndPassword(normalizedEmail, password)
        }
        task.addOnCompleteListener { result ->
            authLoading.value = false
            if (result.isSuccessful) {
                viewModelScope.launch {
                    localTermsAccepted.value = true
                    preferencesRepository?.setTermsAccepted(true)
                    setOnboardingCompletedUseCase(true)
                    authNotice.value = AuthAvailabilityNotice.None
                    onAuthenticated()
                }
            } else {
                // Unlike the Google path, failure leaves authNotice as it was and only sets the
                // error text.
                authError.value = result.exception?.localizedMessage
                    ?: "Authentication failed. Please try again."
            }
        }
    }

    /**
     * Resets all three auth flows so the screen returns to its idle sign-in state.
     */
    fun dismissAuthNotice() {
        authLoading.value = false
        authNotice.value = AuthAvailabilityNotice.None
        authError.value = null
    }

    /**
     * Builds a WelcomeViewModel from the same held dependencies for every request, whatever
     * modelClass is passed.
     */
    class Factory(
        private val observeLanguageUseCase: ObserveLanguageUseCase,
        private val setLanguageUseCase: SetLanguageUseCase,
        private val setOnboardingCompletedUseCase: SetOnboardingCompletedUseCase,
        private val preferencesRepository: PreferencesRepository? = null
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            WelcomeViewModel(
                observeLanguageUseCase,
                setLanguageUseCase,
                setOnboardingCompletedUseCase,
                preferencesRepository
            ) as T
    }
}
