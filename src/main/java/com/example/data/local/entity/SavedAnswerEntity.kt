/*
 * Defines the Room table that stores question and answer pairs together with their source module
 * and category.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Callers must supply createdAt and updatedAt; only id has a default, which Room replaces on
 * insert.
 */
@Entity(tableName = "saved_answers")
data class SavedAnswerEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val question: String,
    val answer: String,
    val sourceModule: String,
    val category: String,
    val createdAt: Long,
    val updatedAt: Long
)
