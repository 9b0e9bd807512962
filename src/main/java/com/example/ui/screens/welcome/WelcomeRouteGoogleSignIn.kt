/*
 * Runs the Credential Manager flow for Google sign-in and passes the outcome to the welcome view
 * model. A returned Google ID token goes to authentication along with the navigation callback, and
 * each failure or cancellation ends in an error message or a dismissed notice.
 */
package com.example.ui.screens.welcome

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.example.R
import com.example.presentation.welcome.WelcomeViewModel
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CancellationException

/**
 * Must run in a coroutine, since getCredential suspends while the system sign-in UI is shown.
 */
suspend fun signInWithGoogle(
    context: Context,
    viewModel: WelcomeViewModel,
    onNavigateToGuestDashboard: () -> Unit
) {
    try {
        // The web client ID from resources names the backend that the ID token is issued for.
        val googleIdOption = GetSignInWithGoogleOption.Builder(
            context.getString(R.string.default_web_client_id)
        ).build()
        val credentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        val credentialManager = CredentialManager.create(context)
        val result = credentialManager.getCredential(context, credentialRequest)
        val credential = result.credential
        // Only a custom credential of the Google ID token type can be parsed; any other credential
        // reaches the error branch.
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            viewModel.authenticateWithGoogleIdToken(
                googleIdTokenCredential.idToken,
                onNavigateToGuestDashboard
            )
        } else {
            viewModel.onGoogleLoginError("Google account credential was not returned. Please try again.")
        }
    } catch (_: GetCredentialCancellationException) {
        // Closing the picker is not treated as an error, so only the notice is cleared.
        viewModel.dismissAuthNotice()
    } catch (ex: GetCredentialException) {
        viewModel.onGoogleLoginError(ex.localizedMessage ?: "Google sign-in could not start.")
    } catch (cancelled: CancellationException) {
        // The screen's scope was cancelled: loading ends with no error shown, and the
        // cancellation goes on.
        viewModel.dismissAuthNotice()
        throw cancelled
    } catch (ex: Exception) {
        // This catch comes after the cancellation catch because CancellationException is itself an
        // Exception and would otherwise be swallowed here.
        viewModel.onGoogleLoginError(ex.localizedMessage ?: "Google sign-in failed. Please try again.")
    }
}
