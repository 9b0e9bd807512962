/*
 * Theme choices, each tied to a string key used to store the selection.
 */
package com.example.domain.model

enum class AppThemeMode(val storageKey: String) {
    COSMIC_NAVY("cosmic_navy"),
    VIOLET_NEBULA("violet_nebula"),
    MIDNIGHT_AURORA("midnight_aurora");

    companion object {
        /**
         * Null or unknown keys fall back to COSMIC_NAVY, so every input maps to a theme.
         */
        fun fromStorageKey(key: String?): AppThemeMode =
            entries.firstOrNull { it.storageKey == key } ?: COSMIC_NAVY
    }
}
