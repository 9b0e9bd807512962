package com.example.data.repository

import com.example.data.local.dao.ReminderDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.Reminder
import com.example.domain.repository.ReminderRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomReminderRepository(
    private val reminderDao: ReminderDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : ReminderRepository {
    override fun observeReminders(): Flow<List<Reminder>> =
        reminderDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    // Id 0 inserts and returns the generated id, which the caller schedules the alarm with.
    override suspend fun saveReminder(reminder: Reminder): Result<Long> = write {
        if (reminder.id == 0L) reminderDao.insert(reminder.toEntity())
        else reminder.also { reminderDao.update(it.toEntity()) }.id
    }

    override suspend fun updateReminder(reminder: Reminder): Result<Unit> = write {
        reminderDao.update(reminder.toEntity())
    }

    override suspend fun setReminderCompleted(id: Long, completed: Boolean): Result<Unit> = write {
        reminderDao.setCompleted(id, completed)
    }

    override suspend fun deleteReminder(id: Long): Result<Unit> = write {
        reminderDao.deleteById(id)
    }

    private suspend fun <T> write(block: suspend () -> T): Result<T> = try {
        val value = block()
        onLocalMutation()
        Result.success(value)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
