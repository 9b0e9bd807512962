/*
 * Defines the Room table that holds reminders, each with a scheduled time and a completion flag.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows start as not completed, and an id left at 0 lets Room assign the key.
 */
@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val description: String,
    val scheduledAt: Long,
    val isCompleted: Boolean = false,
    val createdAt: Long
)
