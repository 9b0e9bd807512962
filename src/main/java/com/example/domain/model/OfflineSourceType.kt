/*
 * Names the three kinds of stored content that an offline search match can come from.
 */
package com.example.domain.model

enum class OfflineSourceType {
    NOTE,
    SAVED_ANSWER,
    CHAT_MESSAGE
}
