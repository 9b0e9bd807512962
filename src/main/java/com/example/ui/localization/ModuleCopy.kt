/*
 * Pairs a module's title and description text with an ordered list of capability strings.
 */
package com.example.ui.localization

data class ModuleCopy(
    val title: String,
    val subtitle: String,
    val description: String,
    val stageBadge: String,
    val plannedCapabilities: List<String>
)
