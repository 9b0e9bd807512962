package com.example.ui.localization

/** Centralised UI copy for the vault feature. */
data class VaultStrings(
    // Tabs & shell
    val notesTab: String,
    val savedAnswersTab: String,
    val offlineBadge: String,
    // Common
    val searchPlaceholder: String,
    val searchClearLabel: String,
    val noSearchMatchesTitle: String,
    val loadingMessage: String,
    val retryLabel: String,
    val errorBannerTitle: String,
    val dismissLabel: String,
    // Empty states
    val emptyNotesTitle: String,
    val emptyNotesBody: String,
    val emptyAnswersTitle: String,
    val emptyAnswersBody: String,
    val addNoteCta: String,
    val addAnswerCta: String,
    // Forms
    val newNoteTitle: String,
    val editNoteTitle: String,
    val newAnswerTitle: String,
    val editAnswerTitle: String,
    val noteTitleLabel: String,
    val noteContentLabel: String,
    val noteTagLabel: String,
    val pinNoteLabel: String,
    val questionLabel: String,
    val answerLabel: String,
    val categoryLabel: String,
    val saveLabel: String,
    val cancelLabel: String,
    val editLabel: String,
    val deleteLabel: String,
    val closeLabel: String,
    // Validation & badges
    val noteValidationError: String,
    val answerValidationError: String,
    val pinnedBadge: String,
)
