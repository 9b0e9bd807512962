/*
 * Keeps an observable sign-in state for the app by linking the Android Credential Manager with
 * Firebase Authentication. Both the silent and the explicit sign-in build a credential request and
 * pass it to one shared routine. That routine turns a Google ID token into a Firebase credential,
 * signs in, and publishes the resulting user to the state flow. A Firebase auth listener
 * registered at construction also writes to that flow, so changes made elsewhere through Firebase
 * show up too. Sign-out clears the saved credential state first and then ends the Firebase
 * session.
 */
package com.example.data.auth

import android.content.Context
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.example.R
import com.example.domain.model.AuthUserState
import com.example.domain.repository.AuthRepository
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class GoogleAuthManager(context: Context) : AuthRepository {

    private val appContext = context.applicationContext
    private val firebaseAuth: FirebaseAuth = Firebase.auth
    private val credentialManager: CredentialManager = CredentialManager.create(appContext)
    /**
     * Seeded from the user Firebase already holds, so a restored session is reported as signed in
     * before the listener first fires.
     */
    private val _authState = MutableStateFlow<AuthUserState>(firebaseAuth.currentUser?.toAuthUserState() ?: AuthUserState.Guest)

    override val authState: StateFlow<AuthUserState> = _authState.asStateFlow()

    /**
     * Any Firebase sign-in or sign-out replaces the state, including ones not made through this
     * class; a null user maps to Guest.
     */
    private val authStateListener = FirebaseAuth.AuthStateListener { auth ->
        _authState.value = auth.currentUser?.toAuthUserState() ?: AuthUserState.Guest
    }

    init {
        firebaseAuth.addAuthStateListener(authStateListener)
    }

    /**
     * Attempt silent or automatic sign-in using previously authorized Google accounts.
     */
    suspend fun attemptAutoSignIn(activityContext: Context): Result<AuthUserState.SignedIn> {
        // An existing Firebase session skips the credential prompt entirely.
        val current = firebaseAuth.currentUser
        if (current != null) {
            val state = current.toSignedInState()
            _authState.value = state
            return Result.success(state)
        }

        // A missing or blank client ID fails fast, before Credential Manager is called.
        val clientId = resolveWebClientId()
            ?: return Result.failure(IllegalStateException("Google Sign-In configuration missing."))

        // Only accounts that have already authorized this app are offered, and auto-select lets
        // the system pick one without a tap where it can, which is what makes this path silent.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(clientId)
            .setAutoSelectEnabled(true)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return executeCredentialRequest(activityContext, request, silent = true)
    }

    override suspend fun signInWithGoogle(activityContext: Context): Result<AuthUserState.SignedIn> {
        val clientId = resolveWebClientId()
            ?: return Result.failure(IllegalStateException("Google Sign-In configuration missing (default_web_client_id not found)."))

        // Explicit "Sign in with Google" flow
        val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(clientId)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        return executeCredentialRequest(activityContext, request, silent = false)
    }

    private suspend fun executeCredentialRequest(
        activityContext: Context,
        request: GetCredentialRequest,
        silent: Boolean
    ): Result<AuthUserState.SignedIn> {
        // The catch clauses are checked in order. A dismissed picker becomes
        // GoogleSignInCancelledException. Coroutine cancellation is rethrown so the caller's scope
        // still stops. Every other exception becomes a failed Result.
        return try {
            // Suspends while the system shows any account UI, using the caller's context rather
            // than the application context.
            val result = credentialManager.getCredential(activityContext, request)
            val credential = result.credential
            
            // Any other credential kind is rejected rather than parsed as a Google ID token.
            if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                return Result.failure(IllegalStateException("Unexpected Google credential type returned."))
            }
            
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            // Only the ID token is exchanged; the access token is passed as null.
            val firebaseCredential = GoogleAuthProvider.getCredential(googleIdTokenCredential.idToken, null)
            
            // await suspends on the Firebase Task, and its failures surface as exceptions caught
            // below.
            val authResult = firebaseAuth.signInWithCredential(firebaseCredential).await()
            val signedInUser = authResult.user ?: return Result.failure(IllegalStateException("Google Sign-In succeeded without user account."))
            
            val userState = signedInUser.toSignedInState()
            _authState.value = userState
            Result.success(userState)
        } catch (e: GetCredentialCancellationException) {
            Log.w("AivoraGoogleAuth", "Google Sign-In flow cancelled or dismissed: ${e.message}", e)
            Result.failure(GoogleSignInCancelledException(e.message ?: "Google Sign-In cancelled"))
        } catch (e: CancellationException) {
            // Swallowing this would let a cancelled caller carry on with a failure Result.
            throw e
        } catch (e: Exception) {
            // In silent mode, failures such as having no authorized account are expected, so they
            // are returned without logging.
            if (!silent) {
                Log.e("AivoraGoogleAuth", "Google Sign-In failed", e)
            }
            Result.failure(e)
        }
    }

    override suspend fun signOut() {
        // NonCancellable lets sign-out finish even if the calling coroutine is cancelled partway
        // through.
        withContext(NonCancellable) {
            try {
                try {
                    // A failure here is only logged, so it never blocks the Firebase sign-out.
                    credentialManager.clearCredentialState(ClearCredentialStateRequest())
                } catch (e: Exception) {
                    Log.w("AivoraGoogleAuth", "Failed to clear credential state: ${e.message}")
                }
            } finally {
                // Runs in finally, so the Firebase session and local state are reset even when
                // clearing throws something not caught above.
                firebaseAuth.signOut()
                _authState.value = AuthUserState.Guest
            }
        }
    }

    private fun resolveWebClientId(): String? {
        return try {
            // getString throws if the resource is absent; that case and a blank value both yield
            // null.
            val fromResources = appContext.getString(R.string.default_web_client_id)
            if (fromResources.isNotBlank()) {
                fromResources
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun FirebaseUser.toAuthUserState(): AuthUserState {
        // Always yields SignedIn; Guest arises only where the user itself is null.
        return toSignedInState()
    }

    private fun FirebaseUser.toSignedInState(): AuthUserState.SignedIn {
        return AuthUserState.SignedIn(
            uid = uid,
            displayName = displayName?.takeIf { it.isNotBlank() } ?: email?.substringBefore("@") ?: "AIVORA Student",
            email = email ?: "",
            photoUrl = photoUrl?.toString()
        )
    }
}

/** The user dismissed the Google account picker; callers show no error for it. */
class GoogleSignInCancelledException(message: String) : Exception(message)
