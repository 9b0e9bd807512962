package com.example.data.local.entity

/**
 * When omitted at construction, id defaults to 0L and isCompleted to false.
 */
data class ReminderEntity(
    val id: Long = 0L,
    val title: String,
    val description: String,
    val scheduledAt: Long,
    val isCompleted: Boolean = false,
    val createdAt: Long
)
