/*
 * Adapts ReminderDao to ReminderRepository. Reads map entities to Reminder, and every write,
 * including the completion toggle, goes through localWrite.
 */
package com.example.data.repository

import com.example.data.local.dao.ReminderDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.Reminder
import com.example.domain.repository.ReminderRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomReminderRepository(
    private val reminderDao: ReminderDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : ReminderRepository {
    override fun observeReminders(): Flow<List<Reminder>> =
        reminderDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    // Id 0 inserts and returns the generated id, which the caller schedules the alarm with.
    override suspend fun saveReminder(reminder: Reminder): Result<Long> = localWrite(onLocalMutation) {
        // Editing reminder 5 updates that row and yields success(5), so both branches return an
        // id, just as the insert branch does.
        if (reminder.id == 0L) reminderDao.insert(reminder.toEntity())
        else reminder.also { reminderDao.update(it.toEntity()) }.id
    }

    // This is always an update, unlike saveReminder: a reminder with id 0 matches no row, changes
    // nothing and still succeeds.
    override suspend fun updateReminder(reminder: Reminder): Result<Unit> = localWrite(onLocalMutation) {
        reminderDao.update(reminder.toEntity())
    }

    // Writes only the completion flag through the DAO's targeted query and leaves the other
    // columns as stored.
    override suspend fun setReminderCompleted(id: Long, completed: Boolean): Result<Unit> = localWrite(onLocalMutation) {
        reminderDao.setCompleted(id, completed)
    }

    override suspend fun deleteReminder(id: Long): Result<Unit> = localWrite(onLocalMutation) {
        reminderDao.deleteById(id)
    }
}
