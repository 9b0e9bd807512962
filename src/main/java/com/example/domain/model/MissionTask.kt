/*
 * Serializable checklist task with a string id; it starts undone by default.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MissionTask(
    val id: String,
    val title: String,
    val isDone: Boolean = false
)
