/*
 * Saved question and answer; sourceModule defaults to the BRAIN route key, and both timestamps
 * default to construction time.
 */
package com.example.domain.model

data class SavedAnswer(
    val id: Long = 0,
    val question: String,
    val answer: String,
    val sourceModule: String = ModuleId.BRAIN.routeKey,
    val category: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
