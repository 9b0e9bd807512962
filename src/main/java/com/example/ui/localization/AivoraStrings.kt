/*
 * Bundles a complete set of user-facing interface text into one immutable value, with flat strings
 * for branding, sign-in, notices, mode badges and the dashboard, and nested string groups for the
 * separate screens.
 */
package com.example.ui.localization

import com.example.domain.model.ModuleId

/**
 * Every property is a non-null constructor parameter, so each instance must supply all texts, and
 * the data class's copy() can change single entries. Module copy is keyed by ModuleId, and a
 * lookup for an id with no entry returns null.
 */
data class AivoraStrings(
    val brandName: String,
    val brandTagline: String,
    val poweredByCompany: String,
    val stageChip: String,
    val welcomeHeadline: String,
    val welcomeDescription: String,
    val languageLabel: String,
    val continueAsGuest: String,
    val googleLogin: String,
    val googleSigningIn: String,
    val emailLogin: String,
    val authNoticeTitle: String,
    val authNoticeBodyEmail: String,
    val authNoticeTitleGoogle: String,
    val authNoticeBodyGoogle: String,
    val authNoticeUseGuest: String,
    val authNoticeTryGoogle: String,
    val authNoticeDismiss: String,
    val guestModeBadge: String,
    val signedInModeBadge: String,
    val onlineModeBadge: String,
    val offlineModeBadge: String,
    val dashboardGreeting: String,
    val dashboardSubtitle: String,
    val modulesSectionTitle: String,
    val switchAccountAction: String,
    val openModuleHint: String,
    val profileSettingsAction: String,
    val backToDashboard: String,
    val preferencesAction: String,
    val terms: TermsStrings,
    val emailAuth: EmailAuthStrings,
    val preferences: PreferencesStrings,
    val profile: ProfileStrings,
    val vault: VaultStrings,
    val brain: BrainStrings,
    val lab: LabStrings,
    val voice: VoiceStrings,
    val future: FutureStrings,
    val modules: Map<ModuleId, ModuleCopy>
)
