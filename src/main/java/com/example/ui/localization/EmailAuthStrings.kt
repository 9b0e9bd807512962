/*
 * Holds the display text for an email sign-in and account-creation form: titles, field labels,
 * mode-switch prompts, button labels and two error messages.
 */
package com.example.ui.localization

/**
 * As a data class, two instances holding identical text compare equal.
 */
data class EmailAuthStrings(
    val signInTitle: String,
    val createAccountTitle: String,
    val emailLabel: String,
    val passwordLabel: String,
    val switchToSignIn: String,
    val switchToCreate: String,
    val signInAction: String,
    val createAction: String,
    val waitAction: String,
    val cancelAction: String,
    val enterCredentialsError: String,
    val passwordLengthError: String
)
