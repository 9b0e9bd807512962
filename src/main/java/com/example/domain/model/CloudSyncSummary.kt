/*
 * Item counts per category from one cloud sync, with the time it happened in syncedAt.
 */
package com.example.domain.model

data class CloudSyncSummary(
    val syncedAt: Long,
    val notesCount: Int,
    val answersCount: Int,
    val remindersCount: Int,
    val progressCount: Int,
    val missionsCount: Int,
    val quizCount: Int,
    val conversationsCount: Int,
) {
    /**
     * Sums all seven counts each time it is read; for example, 2 notes, 3 answers and zeros
     * elsewhere give 5.
     */
    val totalItems: Int
        get() = notesCount + answersCount + remindersCount + progressCount + missionsCount + quizCount + conversationsCount
}
