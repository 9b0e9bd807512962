/*
 * Message author roles, each with a string key for storage.
 */
package com.example.domain.model

enum class MessageRole(val storageKey: String) {
    USER("user"),
    ASSISTANT("assistant"),
    SYSTEM("system");

    companion object {
        /**
         * Unknown or null keys fall back to USER.
         */
        fun fromStorageKey(key: String?): MessageRole = values().firstOrNull { it.storageKey == key } ?: USER
    }
}
