package com.example.data.local.entity

/**
 * Equality covers every field, so progress values differing only in minutesStudied are unequal.
 */
data class StudyProgressEntity(
    val id: Long = 0L,
    val topic: String,
    val subject: String,
    val progressPercent: Int,
    val minutesStudied: Int,
    val lastStudiedAt: Long
)
