/*
 * Supported languages, each with a code and a label in its own script.
 */
package com.example.domain.model

enum class AppLanguage(val code: String, val nativeLabel: String) {
    ENGLISH("en", "English"),
    KANNADA("kn", "ಕನ್ನಡ");

    companion object {
        /**
         * Null or unknown codes fall back to ENGLISH.
         */
        fun fromCode(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: ENGLISH
    }
}
