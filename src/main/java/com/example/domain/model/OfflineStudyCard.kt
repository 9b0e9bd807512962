/*
 * Study card with paired En and Kn titles and bodies, filed under a StudyLabTab category.
 */
package com.example.domain.model

data class OfflineStudyCard(
    val id: String,
    val category: StudyLabTab,
    val titleEn: String,
    val titleKn: String,
    val bodyEn: String,
    val bodyKn: String
)
