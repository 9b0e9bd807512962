package com.example.data.local.entity

/**
 * Both timestamps are plain fields; copy() keeps each unless passed explicitly.
 */
data class SavedAnswerEntity(
    val id: Long = 0L,
    val question: String,
    val answer: String,
    val sourceModule: String,
    val category: String,
    val createdAt: Long,
    val updatedAt: Long
)
