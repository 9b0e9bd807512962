// Stand-in for Firebase Auth's user, result, credential and error types (firebase-auth, not served by any
// registry), with only the members the app reads.
package com.google.firebase.auth

import android.net.Uri
import com.google.firebase.FirebaseException

class FirebaseUser internal constructor(val uid: String, val displayName: String?, val email: String?, val photoUrl: Uri?)

class AuthResult internal constructor(val user: FirebaseUser?)

open class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class FirebaseAuthException(message: String) : FirebaseException(message)
