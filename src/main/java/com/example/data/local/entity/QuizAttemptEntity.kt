/*
 * Defines the Room table that stores one row per quiz attempt, with its topic, score and question
 * count.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "quiz_attempts")
data class QuizAttemptEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val topic: String,
    val score: Int,
    val totalQuestions: Int,
    val createdAt: Long
)
