package com.example.data.local.entity

/**
 * Tasks are held as a single String field, tasksJson, not a list.
 */
data class StudyMissionEntity(
    val id: Long = 0L,
    val title: String,
    val goalCategory: String,
    val tasksJson: String,
    val deadlineAt: Long,
    val isCompleted: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long
)
