/*
 * Serializable shape of a generated career plan; missing paths decode as an empty list.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class GeneratedCareerPlanPayload(
    val streamSummary: String,
    val paths: List<CareerSuggestionItem> = emptyList()
)
