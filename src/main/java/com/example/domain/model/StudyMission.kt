/*
 * Holds a study mission's tasks and deadline, which defaults to seven days after creation in
 * milliseconds, and derives a completion percentage where a completed mission always reports 100.
 */
package com.example.domain.model

data class StudyMission(
    val id: Long = 0L,
    val title: String,
    val goalCategory: String = "",
    val tasks: List<MissionTask> = emptyList(),
    val deadlineAt: Long = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L,
    val isCompleted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    val progressPercent: Int
        get() {
            if (isCompleted) return 100
            if (tasks.isEmpty()) return 0
            val done = tasks.count { it.isDone }
            // Integer division truncates, so 2 of 3 tasks done gives 200 / 3 = 66.
            return ((done * 100) / tasks.size).coerceIn(0, 100)
        }
}
