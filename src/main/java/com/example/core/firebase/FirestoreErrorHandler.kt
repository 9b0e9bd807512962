package com.example.core.firebase

import android.util.Log

/**
 * Logs a failed Firestore call with its operation and path, then throws it again wrapped with
 * that context.
 */
fun handleFirestoreError(error: Throwable, operationType: OperationType, path: String?): Nothing {
    Log.e("FirestoreError", "Firestore ${operationType.name} failed at ${path ?: "unknown path"}", error)
    throw IllegalStateException("Firestore ${operationType.name.lowercase()} failed at ${path ?: "unknown path"}: ${error.message}", error)
}
