/*
 * Enum with two values that tells guest sessions from account sessions.
 */
package com.example.domain.model

enum class SessionMode {
    GUEST,
    ACCOUNT,
}
