/*
 * One serializable career suggestion; skills and learningSteps default to empty lists, so decoded
 * input may omit them.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CareerSuggestionItem(
    val title: String,
    val summary: String,
    val skills: List<String> = emptyList(),
    val learningSteps: List<String> = emptyList()
)
