/*
 * Immutable note record with a title, body, tag, pin flag and creation and update times in epoch
 * milliseconds.
 */
package com.example.domain.model

data class Note(
    val id: Long = 0,
    val title: String,
    val content: String,
    val tag: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false
)
