/*
 * Holds user-facing text for a chat screen as one immutable value: online and offline badges, mode
 * names, empty-chat text, input placeholders, action labels, and search and error messages. As a
 * data class, two instances with equal strings compare equal, and copy can change single fields.
 */
package com.example.ui.localization

/**
 * No parameter has a default, so each language instance must supply all of them. starterPrompts is
 * a list, so its length may differ between languages.
 */
data class BrainStrings(
    val onlineAiBadge: String,
    val offlineBasicBadge: String,
    val switchToOfflineLabel: String,
    val switchToOnlineLabel: String,
    val noInternetNotice: String,
    val newChatLabel: String,
    val conversationsTitle: String,
    val chatSearchPlaceholder: String,
    val chatSearchNoMatch: String,
    val modeGeneral: String,
    val modeMaths: String,
    val modeScience: String,
    val modeWriting: String,
    val modeCoding: String,
    val modePdf: String,
    val emptyChatTitle: String,
    val emptyChatBody: String,
    val starterPrompts: List<String>,
    val inputPlaceholderOnline: String,
    val inputPlaceholderOffline: String,
    val sendLabel: String,
    val pickImageLabel: String,
    val removeImageLabel: String,
    val imageAttachedLabel: String,
    val voiceMicLabel: String,
    val listeningLabel: String,
    val micPermissionDenied: String,
    val thinkingLabel: String,
    val fallbackNote: String,
    val speakLabel: String,
    val stopSpeakingLabel: String,
    val saveToMemoryLabel: String,
    val copyLabel: String,
    val copiedToast: String,
    val shareLabel: String,
    val offlineSearchTitle: String,
    val offlineSearchEmpty: String,
    val offlineSearchNoResults: String,
    val userRoleLabel: String,
    val quickMathResultLabel: String,
    val retryDismiss: String
)
