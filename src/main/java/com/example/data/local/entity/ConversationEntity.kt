/*
 * Room row of the conversations table. An id of 0 lets SQLite assign the key on insert, and
 * isPinned together with updatedAt drive the list order.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val moduleKey: String,
    val languageCode: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean = false
)
