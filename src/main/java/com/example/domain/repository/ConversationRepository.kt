/*
 * Contract for chat storage: conversations and their messages are read as Flows and written
 * through suspend calls that each return a Result rather than a bare value.
 */
package com.example.domain.repository

import com.example.domain.model.Conversation
import com.example.domain.model.Message
import kotlinx.coroutines.flow.Flow

interface ConversationRepository {
    fun observeConversations(): Flow<List<Conversation>>
    /**
     * Streams the messages of one conversation, chosen by its Long id.
     */
    fun observeMessages(conversationId: Long): Flow<List<Message>>
    suspend fun createConversation(conversation: Conversation): Result<Long>
    suspend fun addMessage(message: Message): Result<Long>
    suspend fun updateConversation(conversation: Conversation): Result<Unit>
    suspend fun deleteConversation(id: Long): Result<Unit>
    suspend fun deleteMessage(id: Long): Result<Unit>
}
