/*
 * Defines the Room table for study missions, each with a deadline, a completion flag and its tasks
 * held in one text column.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * tasksJson is a plain String, so Room stores it unchanged and this class does no parsing of it.
 */
@Entity(tableName = "study_missions")
data class StudyMissionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val goalCategory: String,
    val tasksJson: String,
    val deadlineAt: Long,
    val isCompleted: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long
)
