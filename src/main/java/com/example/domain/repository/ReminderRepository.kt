/*
 * Contract for reminders: observe them as a Flow, save, update, delete, and toggle the completed
 * flag.
 */
package com.example.domain.repository

import com.example.domain.model.Reminder
import kotlinx.coroutines.flow.Flow

interface ReminderRepository {
    fun observeReminders(): Flow<List<Reminder>>
    suspend fun saveReminder(reminder: Reminder): Result<Long>
    suspend fun updateReminder(reminder: Reminder): Result<Unit>
    /**
     * Changes only the completed flag by id, so the caller doesn't need the whole Reminder.
     */
    suspend fun setReminderCompleted(id: Long, completed: Boolean): Result<Unit>
    suspend fun deleteReminder(id: Long): Result<Unit>
}
