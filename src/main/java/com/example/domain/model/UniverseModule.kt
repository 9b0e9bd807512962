/*
 * Pairs a module identifier with its accent and a phase tag string.
 */
package com.example.domain.model

data class UniverseModule(
    val id: ModuleId,
    val accent: ModuleAccent,
    val phaseTag: String
)
