/*
 * Holds the preferences text: a title, three theme names, label and value pairs for status rows,
 * and a close label.
 */
package com.example.ui.localization

/**
 * Every field is a non-null String, so each instance must supply all twelve texts.
 */
data class PreferencesStrings(
    val title: String,
    val themeLabel: String,
    val themeCosmicNavy: String,
    val themeVioletNebula: String,
    val themeMidnightAurora: String,
    val compactCardsLabel: String,
    val onboardingStatusLabel: String,
    val onboardingCompletedValue: String,
    val onboardingPendingValue: String,
    val offlineReadyLabel: String,
    val offlineReadyValue: String,
    val closeLabel: String
)
