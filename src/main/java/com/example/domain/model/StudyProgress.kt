/*
 * Records study progress and minutes for one topic and subject, stamped with the last study time.
 */
package com.example.domain.model

data class StudyProgress(
    val id: Long = 0,
    val topic: String,
    val subject: String,
    val progressPercent: Int,
    val minutesStudied: Int,
    val lastStudiedAt: Long = System.currentTimeMillis()
)
