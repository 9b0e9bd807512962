/*
 * Records one quiz result as a score out of totalQuestions for a topic, timestamped at creation.
 */
package com.example.domain.model

data class QuizAttempt(
    val id: Long = 0,
    val topic: String,
    val score: Int,
    val totalQuestions: Int,
    val createdAt: Long = System.currentTimeMillis()
)
