/*
 * Serializable quiz question holding its options, a correct index and an explanation.
 */
package com.example.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class QuizQuestionItem(
    val question: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanation: String,
)
