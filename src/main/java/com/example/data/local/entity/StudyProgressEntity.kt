/*
 * Defines the Room table that tracks study progress per topic and subject, with minutes studied
 * and the last study time.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id has a default, which Room generates on insert; every other column must be given
 * explicitly.
 */
@Entity(tableName = "study_progress")
data class StudyProgressEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val topic: String,
    val subject: String,
    val progressPercent: Int,
    val minutesStudied: Int,
    val lastStudiedAt: Long
)
