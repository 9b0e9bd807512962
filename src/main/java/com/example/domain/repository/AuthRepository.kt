/*
 * Contract for authentication: a StateFlow with the current user state, Google sign-in that needs
 * an activity Context, and sign-out.
 */
package com.example.domain.repository

import android.content.Context
import com.example.domain.model.AuthUserState
import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val authState: StateFlow<AuthUserState>
    suspend fun signInWithGoogle(activityContext: Context): Result<AuthUserState.SignedIn>
    suspend fun signOut()
}
