/*
 * The current user is either a guest or a signed-in account.
 */
package com.example.domain.model

sealed interface AuthUserState {
    data object Guest : AuthUserState

    /**
     * Only photoUrl may be missing; it defaults to null.
     */
    data class SignedIn(
        val uid: String,
        val displayName: String,
        val email: String,
        val photoUrl: String? = null
    ) : AuthUserState
}
