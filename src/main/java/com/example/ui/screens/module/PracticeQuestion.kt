/*
 * One multiple-choice question with its options, an Int answer and an explanation.
 */
package com.example.ui.screens.module

internal data class PracticeQuestion(
    val question: String,
    val options: List<String>,
    val answer: Int,
    val explanation: String,
)
