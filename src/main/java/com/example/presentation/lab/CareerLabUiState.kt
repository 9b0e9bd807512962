/*
 * Immutable snapshot of the career lab screen: the typed interests, a generating flag, and an
 * optional plan or error message.
 */
package com.example.presentation.lab

import com.example.domain.model.GeneratedCareerPlanPayload

data class CareerLabUiState(
    val interestsInput: String = "",
    val isGenerating: Boolean = false,
    val plan: GeneratedCareerPlanPayload? = null,
    val errorMessage: String? = null,
)
