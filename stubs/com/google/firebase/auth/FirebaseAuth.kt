// Stand-in for Firebase Auth (firebase-auth, not served by any registry): one in-memory instance behind
// `Firebase.auth` and `FirebaseAuth.getInstance()`. Email accounts live for the process; a Google credential signs
// in the user named by its ID token's claims. Listeners are told of every change, and once when added.
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    private val passwords = ConcurrentHashMap<String, String>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        // Called at once on the caller's thread; the library also calls a new listener but posts
        // the call to the main thread.
        listener.onAuthStateChanged(this)
    }

    // No password or email format check here; the library rejects passwords under six characters
    // with a weak-password error.
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        if (passwords.putIfAbsent(email.lowercase(), password) != null) {
            Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
        } else {
            signIn(emailUser(email))
        }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        if (passwords[email.lowercase()] != password) {
            Tasks.forException(FirebaseAuthException("The supplied auth credential is incorrect, malformed or has expired."))
        } else {
            signIn(emailUser(email))
        }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Reads the token's claims without checking its signature, audience or expiry, which the
        // real service verifies.
        val claims = runCatching {
            JSONObject(String(Base64.decode(credential.idToken!!.split('.')[1], Base64.URL_SAFE)))
        }.getOrNull() ?: return Tasks.forException(FirebaseAuthException("The supplied auth credential is malformed or has expired."))
        return signIn(
            FirebaseUser(
                uid = claims.optString("sub"),
                displayName = claims.optString("name").ifEmpty { null },
                email = claims.optString("email").ifEmpty { null },
                photoUrl = claims.optString("picture").ifEmpty { null }?.let(Uri::parse),
            ),
        )
    }

    fun signOut() = setUser(null)

    private fun emailUser(email: String) = FirebaseUser(
        uid = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString().replace("-", "").take(28),
        displayName = null,
        email = email.lowercase(),
        photoUrl = null,
    )

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        setUser(user)
        return Tasks.forResult(AuthResult(user))
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
