/*
 * Room queries for the messages table, read per conversation either as a Flow or once, plus
 * inserts and deletion by id.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.data.local.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

/**
 * Messages of one conversation come oldest first.
 */
@Dao
interface MessageDao {
    /**
     * id breaks ties between messages with equal createdAt, so their relative order stays stable
     * from one emission to the next.
     */
    @Query("SELECT * FROM messages WHERE conversationId = :conversationId ORDER BY createdAt ASC, id ASC")
    fun observeForConversation(conversationId: Long): Flow<List<MessageEntity>>

    @Query("SELECT * FROM messages WHERE conversationId = :conversationId ORDER BY createdAt ASC, id ASC")
    suspend fun getForConversationOnce(conversationId: Long): List<MessageEntity>

    /**
     * Returns the id that SQLite assigned to the new row.
     */
    @Insert
    suspend fun insert(entity: MessageEntity): Long

    @Insert
    suspend fun insertAll(entities: List<MessageEntity>)

    @Query("DELETE FROM messages WHERE id = :id")
    suspend fun deleteById(id: Long)
}
