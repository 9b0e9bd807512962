/*
 * Room row of the notes table. An id of 0 asks SQLite for a new key on insert, and isPinned with
 * updatedAt sets the list order.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val content: String,
    val tag: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean = false
)
