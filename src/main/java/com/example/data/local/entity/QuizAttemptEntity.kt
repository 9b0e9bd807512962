package com.example.data.local.entity

/**
 * Score and totalQuestions are kept as separate Ints; no ratio is stored.
 */
data class QuizAttemptEntity(
    val id: Long = 0L,
    val topic: String,
    val score: Int,
    val totalQuestions: Int,
    val createdAt: Long
)
