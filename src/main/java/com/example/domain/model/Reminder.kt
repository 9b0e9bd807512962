/*
 * Reminder record; createdAt defaults to the clock time when each instance is built.
 */
package com.example.domain.model

data class Reminder(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val scheduledAt: Long,
    val isCompleted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)
