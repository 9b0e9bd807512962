/*
 * Describes one offline search hit: the kind of source it came from, plus display text.
 */
package com.example.domain.model

data class OfflineSearchMatch(
    val sourceType: OfflineSourceType,
    val title: String,
    val snippet: String,
    val subtitle: String
)
