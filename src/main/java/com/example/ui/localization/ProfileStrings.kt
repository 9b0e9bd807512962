/*
 * Holds one complete set of display texts for a profile screen as a single read-only value,
 * grouped under account, cloud backup, appearance, privacy and about headings; it has no
 * behaviour, so callers build an instance and read its fields.
 */
package com.example.ui.localization

/**
 * Every property is a non-null String with no default, so each constructor call must supply all of
 * them, and adding a property breaks every existing call until it passes the new text; as a data
 * class, instances compare equal when all texts match, and copy can replace single entries.
 */
data class ProfileStrings(
    val screenTitle: String,

    // Account
    val accountSectionTitle: String,
    val guestAccountTitle: String,
    val guestAccountSubtitle: String,
    val signedInLabel: String,
    val signInWithGoogleLabel: String,
    val signOutLabel: String,
    val signingInLabel: String,

    // Cloud backup
    val cloudBackupTitle: String,
    val autoBackupLabel: String,
    val autoBackupSubtitle: String,
    val syncStatusSynced: String,
    val syncStatusPending: String,
    val lastSyncedPrefix: String,
    val neverSyncedLabel: String,
    val backupNowLabel: String,
    val restoreNowLabel: String,
    val syncingLabel: String,
    val restoreSuccessPrefix: String,
    val backupSuccessPrefix: String,

    // Appearance
    val appearanceSectionTitle: String,
    val openOnboardingLabel: String,

    // Privacy & Security
    val privacySecurityTitle: String,
    val privacyBulletAppCheck: String,
    val privacyBulletPermissions: String,
    val privacyBulletLocalFirst: String,
    val clearLocalDataLabel: String,
    val clearLocalDataConfirmTitle: String,
    val clearLocalDataConfirmBody: String,
    val clearLocalDataConfirmAction: String,
    val localDataClearedMessage: String,

    // About
    val aboutSectionTitle: String,
    val aboutBody: String,
    val versionPrefix: String,
    val viewTermsLabel: String,
    val termsAcceptedBadge: String
)
