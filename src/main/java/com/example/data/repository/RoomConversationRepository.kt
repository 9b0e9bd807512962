/*
 * Adapts the conversation and message DAOs to the domain ConversationRepository. Reads map each
 * emitted entity list to domain models. Every write runs through localWrite, which calls
 * onLocalMutation only after the DAO call succeeds and turns any non-cancellation failure into a
 * failed Result.
 */
package com.example.data.repository

import com.example.data.local.dao.ConversationDao
import com.example.data.local.dao.MessageDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.Conversation
import com.example.domain.model.Message
import com.example.domain.repository.ConversationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomConversationRepository(
    private val conversationDao: ConversationDao,
    private val messageDao: MessageDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : ConversationRepository {
    // The mapping runs on every emission, so each table change produces a freshly mapped list.
    override fun observeConversations(): Flow<List<Conversation>> =
        conversationDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    override fun observeMessages(conversationId: Long): Flow<List<Message>> =
        messageDao.observeForConversation(conversationId).map { entities -> entities.map { it.toDomain() } }

    // On success, the Result holds the id SQLite assigned to the new row.
    override suspend fun createConversation(conversation: Conversation): Result<Long> = localWrite(onLocalMutation) {
        conversationDao.insert(conversation.toEntity())
    }

    override suspend fun addMessage(message: Message): Result<Long> = localWrite(onLocalMutation) {
        messageDao.insert(message.toEntity())
    }

    // Matches the row by id, so the conversation must already be stored. If no row matches,
    // nothing changes and the Result is still success.
    override suspend fun updateConversation(conversation: Conversation): Result<Unit> = localWrite(onLocalMutation) {
        conversationDao.update(conversation.toEntity())
    }

    // The messages go with the conversation through the foreign key's cascade.
    override suspend fun deleteConversation(id: Long): Result<Unit> = localWrite(onLocalMutation) {
        conversationDao.deleteById(id)
    }

    override suspend fun deleteMessage(id: Long): Result<Unit> = localWrite(onLocalMutation) {
        messageDao.deleteById(id)
    }
}
