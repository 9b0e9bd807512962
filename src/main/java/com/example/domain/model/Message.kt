/*
 * Serializable chat message within one conversation.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

/**
 * createdAt defaults to the current epoch milliseconds at construction.
 */
@Serializable
data class Message(
    val id: Long = 0L,
    val conversationId: Long,
    val role: MessageRole,
    val content: String,
    val createdAt: Long = System.currentTimeMillis()
)
