/*
 * Tutor modes, each paired with a string key used for storage and lookup.
 */
package com.example.domain.model

enum class StudentTutorMode(
    val storageKey: String,
) {
    GENERAL("general"),
    MATHS("maths"),
    SCIENCE("science"),
    WRITING("writing"),
    CODING("coding"),
    PDF("pdf"),
    ;

    companion object {
        /**
         * Null or unknown keys fall back to GENERAL, so "physics" yields GENERAL.
         */
        fun fromStorageKey(key: String?): StudentTutorMode =
            entries.find { it.storageKey == key } ?: GENERAL
    }
}
