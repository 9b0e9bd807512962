// Stand-in for Firebase AI Logic's exceptions that the app catches (firebase-ai, not served by any registry).
package com.google.firebase.ai.type

abstract class FirebaseAIException internal constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

class ServerException(message: String, cause: Throwable? = null) : FirebaseAIException(message, cause)

class QuotaExceededException(message: String, cause: Throwable? = null) : FirebaseAIException(message, cause)

class RequestTimeoutException(message: String, cause: Throwable? = null) : FirebaseAIException(message, cause)
