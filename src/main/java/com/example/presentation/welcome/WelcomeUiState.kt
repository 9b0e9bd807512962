package com.example.presentation.welcome

import com.example.domain.model.AppLanguage

/** Screen state for the welcome screen; defaults give English, no dialog, terms not accepted. */
data class WelcomeUiState(
    val selectedLanguage: AppLanguage = AppLanguage.ENGLISH,
    val authNotice: AuthAvailabilityNotice = AuthAvailabilityNotice.None,
    val authLoading: Boolean = false,
    val authError: String? = null,
    val termsAccepted: Boolean = false,
    val showTermsDialog: Boolean = false
)
