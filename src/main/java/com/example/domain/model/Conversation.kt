package com.example.domain.model

/**
 * A new conversation needs only title, moduleKey and languageCode; id 0 means not yet stored.
 */
data class Conversation(
    val id: Long = 0L,
    val title: String,
    val moduleKey: String,
    val languageCode: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false
)
