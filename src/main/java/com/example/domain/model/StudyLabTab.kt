/*
 * Enum of seven tab values; declaration order sets each ordinal.
 */
package com.example.domain.model

enum class StudyLabTab {
    MATHS,
    WRITING,
    CODING,
    PDF,
    QUIZ,
    CAREER,
    PROGRESS,
}
