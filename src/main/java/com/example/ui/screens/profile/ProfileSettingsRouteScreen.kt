/*
 * Builds the profile and settings screen from the dashboard view model's state and sends every
 * user action back to that view model. The route collects uiState with lifecycle awareness and
 * shows a spinner until the state is Ready. It then lays out stacked sections, each wrapped by
 * ProfileSection, for account, cloud backup, appearance, privacy and about. SwitchRow and
 * FeedbackBanner are shared row layouts inside those sections. Only the two dialog flags live in
 * the composable; everything else shown comes from DashboardUiState.Ready and its preferences.
 */
package com.example.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ExitToApp
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.domain.model.AppThemeMode
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncState
import com.example.presentation.dashboard.DashboardUiState
import com.example.presentation.dashboard.DashboardViewModel
import com.example.ui.components.AivoraCosmicBackground
import com.example.ui.components.GlassCard
import com.example.ui.components.LanguageSelectorPill
import com.example.ui.components.PrimaryGradientButton
import com.example.ui.components.SecondaryGlassButton
import com.example.ui.localization.AivoraLocalization
import com.example.ui.theme.AivoraTheme
import java.text.DateFormat
import java.util.Date

/**
 * Profile and settings: account, cloud backup, appearance, privacy and about, each a glass card in
 * one scrolling column. Every control calls the DashboardViewModel method its reference class in
 * this package names; the two dialogs are local UI state.
 */
@Composable
fun ProfileSettingsRouteScreen(
    viewModel: DashboardViewModel,
    onBackToDashboard: () -> Unit,
    onRestartOnboarding: () -> Unit
) {
    // Collection pauses when the lifecycle drops below its active state, so the screen recomposes
    // only from values emitted while visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val glass = AivoraTheme.glass
    // Both flags use plain remember, so an open dialog closes again if the activity is recreated,
    // for example on rotation.
    var showClearConfirm by remember { mutableStateOf(false) }
    var showTerms by remember { mutableStateOf(false) }
    // Read once for the life of this composition because remember has no keys; a null versionName
    // becomes empty, and the about line then shows only the version prefix.
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }

    AivoraCosmicBackground {
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets.safeDrawing
        ) { innerPadding ->
            val state = uiState as? DashboardUiState.Ready
            // Any state other than Ready shows a centred spinner, and the early return ends the
            // Scaffold content, so neither the sections nor the dialogs compose until data is
            // ready.
            if (state == null) {
                Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = glass.accentCyan)
                }
                return@Scaffold
            }
            // Every label below is resolved from the selected language, so changing the language
            // in the appearance section recomposes the whole screen in the new strings.
            val strings = AivoraLocalization.get(state.selectedLanguage)
            val profile = strings.profile
            val preferences = state.preferences
            // One close label is shared by every feedback banner on the screen.
            val dismissLabel = strings.preferences.closeLabel

            // innerPadding is applied before verticalScroll, so the scroll area stays inside the
            // safe-drawing insets; the second padding comes after the scroll, so that margin
            // scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Header row: a circular back button and the screen title, spaced 10dp apart.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Clip, background and border all use CircleShape, and
                    // minimumInteractiveComponentSize keeps the touch target at least the Material
                    // minimum however small the icon is.
                    IconButton(
                        onClick = onBackToDashboard,
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .clip(CircleShape)
                            .background(glass.pillTrack)
                            .border(1.dp, glass.borderSubtle, CircleShape),
                        content = ComposableSingletonsProfileSettingsScreenKt.lambdaBackIcon
                    )
                    Text(
                        text = profile.screenTitle,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                ProfileSection(profile.accountSectionTitle) {
                    // Only SignedIn counts as signed in; every other AuthUserState falls to the
                    // guest branch with the sign-in button.
                    if (state.authUser is AuthUserState.SignedIn) {
                        Text(profile.signedInLabel, color = glass.accentAqua, style = MaterialTheme.typography.labelLarge)
                        Text(state.accountName.orEmpty(), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                        Text(state.accountEmail.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        SecondaryGlassButton(profile.signOutLabel, Icons.AutoMirrored.Rounded.ExitToApp, OnSignOut(viewModel))
                    } else {
                        Text(profile.guestAccountTitle, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                        Text(profile.guestAccountSubtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        // The label switches to the signing-in text while isSigningIn is true, and
                        // the click hands the current context to onSignInWithGoogle.
                        PrimaryGradientButton(
                            text = if (state.isSigningIn) profile.signingInLabel else profile.signInWithGoogleLabel,
                            icon = Icons.Rounded.AccountCircle,
                            onClick = { viewModel.onSignInWithGoogle(context) }
                        )
                    }
                    // Sits outside the if/else, so an auth error banner appears under either the
                    // signed-in or the guest layout, and it stays until the view model clears
                    // authError.
                    state.authError?.let { FeedbackBanner(it, MaterialTheme.colorScheme.error, dismissLabel, OnDismissAuthError(viewModel)) }
                }

                ProfileSection(profile.cloudBackupTitle) {
                    // The switch shows preferences.autoBackupEnabled and reports each toggle to
                    // the view model; it holds no local state, so it changes only when the view
                    // model updates preferences.
                    SwitchRow(profile.autoBackupLabel, profile.autoBackupSubtitle, preferences.autoBackupEnabled, OnAutoBackupChanged(viewModel))
                    // The pending flag picks both the text and its colour, aurora while a sync is
                    // pending and aqua once synced.
                    Text(
                        text = if (preferences.pendingCloudSync) profile.syncStatusPending else profile.syncStatusSynced,
                        color = if (preferences.pendingCloudSync) glass.accentAurora else glass.accentAqua,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // A timestamp of 0 stands for never synced; any other value is read as epoch
                    // milliseconds and formatted in the default locale with a medium date and a
                    // short time, after the last-synced prefix.
                    Text(
                        text = if (preferences.lastCloudSyncAt == 0L) {
                            profile.neverSyncedLabel
                        } else {
                            "${profile.lastSyncedPrefix} " +
                                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(preferences.lastCloudSyncAt))
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Backup and restore use the same button type; restore differs only in its
                    // violet tint.
                    SecondaryGlassButton(profile.backupNowLabel, Icons.Outlined.CloudUpload, OnBackupNow(viewModel))
                    SecondaryGlassButton(profile.restoreNowLabel, Icons.Outlined.CloudDownload, OnRestoreNow(viewModel), tint = glass.accentViolet)
                    // Idle adds nothing, Syncing shows an inline spinner with a label, and Success
                    // and Error each show a banner that clears the sync feedback when dismissed.
                    when (val sync = state.cloudSyncState) {
                        CloudSyncState.Idle -> Unit
                        CloudSyncState.Syncing -> Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The small 2dp stroke keeps the spinner in scale with the body text
                            // beside it.
                            CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = glass.accentCyan, strokeWidth = 2.dp)
                            Text(profile.syncingLabel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                        }
                        is CloudSyncState.Success -> FeedbackBanner(
                            text = "${if (sync.isRestore) profile.restoreSuccessPrefix else profile.backupSuccessPrefix} ${sync.summary.totalItems}",
                            color = glass.accentAqua,
                            dismissLabel = dismissLabel,
                            onDismiss = OnClearSyncFeedback(viewModel)
                        )
                        is CloudSyncState.Error -> FeedbackBanner(sync.message, MaterialTheme.colorScheme.error, dismissLabel, OnClearSyncFeedbackAgain(viewModel))
                    }
                }

                ProfileSection(profile.appearanceSectionTitle) {
                    // The pill shows the current language and passes a new choice to the view
                    // model, which then drives the relabelling of the whole screen.
                    LanguageSelectorPill(state.selectedLanguage, OnLanguageSelected(viewModel))
                    Text(strings.preferences.themeLabel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per AppThemeMode entry in declaration order; a chip is selected
                        // only when its mode equals preferences.themeMode, and tapping any chip
                        // passes that mode to onThemeModeSelected.
                        AppThemeMode.entries.forEach { mode ->
                            FilterChip(
                                selected = mode == preferences.themeMode,
                                onClick = { viewModel.onThemeModeSelected(mode) },
                                label = { Text(AivoraLocalization.themeDisplayName(mode, strings.preferences)) }
                            )
                        }
                    }
                    // Passing null as the subtitle makes SwitchRow draw only the label line.
                    SwitchRow(strings.preferences.compactCardsLabel, null, preferences.compactCards, OnCompactCardsChanged(viewModel))
                    // The navigation callback is handed to onReopenOnboarding rather than called
                    // here, so that method decides when, or whether, onRestartOnboarding runs.
                    SecondaryGlassButton(
                        profile.openOnboardingLabel,
                        Icons.Rounded.Refresh,
                        { viewModel.onReopenOnboarding(onRestartOnboarding) }
                    )
                }

                ProfileSection(profile.privacySecurityTitle) {
                    // Three fixed privacy points, always in this order, each drawn as its own line
                    // prefixed with a bullet.
                    listOf(profile.privacyBulletAppCheck, profile.privacyBulletPermissions, profile.privacyBulletLocalFirst).forEach {
                        Text("• $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // This button only opens the confirmation dialog; local data is cleared only
                    // from that dialog's confirm action.
                    SecondaryGlassButton(
                        profile.clearLocalDataLabel,
                        Icons.Outlined.DeleteOutline,
                        { showClearConfirm = true },
                        tint = MaterialTheme.colorScheme.error
                    )
                    // The banner stays while localDataCleared is true and is dismissed through the
                    // view model, not locally.
                    if (state.localDataCleared) {
                        FeedbackBanner(profile.localDataClearedMessage, glass.accentAqua, dismissLabel, OnDismissClearedMessage(viewModel))
                    }
                }

                ProfileSection(profile.aboutSectionTitle) {
                    Text(profile.aboutBody, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    Text("${profile.versionPrefix} $versionName", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelLarge)
                    // The badge appears only after the terms have been accepted.
                    if (preferences.termsAccepted) {
                        Text(profile.termsAcceptedBadge, color = glass.accentAqua, style = MaterialTheme.typography.labelLarge)
                    }
                    // Opens the terms dialog; accepting happens inside it, and only while the
                    // terms are still unaccepted.
                    SecondaryGlassButton(profile.viewTermsLabel, Icons.Outlined.Description, { showTerms = true })
                }
            }

            // The dialogs are composed after the scrolling column but inside the Scaffold content,
            // so they only appear once the state is Ready and can use its strings.
            if (showClearConfirm) {
                // Tapping outside, the cancel button and confirm all lower the flag; only confirm
                // also calls onClearLocalData, after the dialog has been closed.
                AlertDialog(
                    onDismissRequest = { showClearConfirm = false },
                    title = { Text(profile.clearLocalDataConfirmTitle) },
                    text = { Text(profile.clearLocalDataConfirmBody) },
                    confirmButton = {
                        TextButton(onClick = {
                            showClearConfirm = false
                            viewModel.onClearLocalData()
                        }) { Text(profile.clearLocalDataConfirmAction, color = MaterialTheme.colorScheme.error) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showClearConfirm = false }) { Text(strings.emailAuth.cancelAction) }
                    }
                )
            }

            // Opened only from the view-terms button; the body scrolls on its own so long terms
            // fit in the dialog.
            if (showTerms) {
                AlertDialog(
                    onDismissRequest = { showTerms = false },
                    title = { Text(strings.terms.title) },
                    text = {
                        Text(strings.terms.body, modifier = Modifier.verticalScroll(rememberScrollState()), style = MaterialTheme.typography.bodySmall)
                    },
                    confirmButton = {
                        if (!preferences.termsAccepted) {
                            // Shown only while the terms are unaccepted, so once accepted the
                            // dialog offers just the close button; it closes the dialog before
                            // recording acceptance.
                            TextButton(onClick = {
                                showTerms = false
                                viewModel.onAcceptTerms()
                            }) { Text(strings.terms.acceptAction) }
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showTerms = false }) { Text(strings.terms.closeAction) }
                    }
                )
            }
        }
    }
}

/**
 * Wraps each settings group in a full-width glass card with 22dp corners and 18dp padding, with a
 * cyan title above the caller's content.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 22.dp,
        contentPadding = PaddingValues(18.dp)
    ) {
        // ColumnScope from this Column is what the content lambda receives, so callers' children
        // stack with 10dp spacing under the title.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, color = AivoraTheme.glass.accentCyan, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/**
 * Label column on the left and switch on the right; the checked value and change handler both come
 * from the caller, so the row holds no state.
 */
@Composable
private fun SwitchRow(label: String, subtitle: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all width the switch does not need, keeping the switch pinned
        // to the right edge and wrapping long labels.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(label, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            // A null subtitle skips the second line entirely instead of drawing empty text.
            subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * One colour drives the whole banner: text and button at full strength, fill at 14% alpha and
 * border at 50%, so success and error banners differ only by the colour passed in.
 */
@Composable
private fun FeedbackBanner(text: String, color: Color, dismissLabel: String, onDismiss: () -> Unit) {
    // End padding is smaller than start because the trailing TextButton carries its own inner
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(14.dp))
            .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets long messages wrap while the dismiss button keeps its width at the end
        // of the row.
        Text(text, modifier = Modifier.weight(1f), color = color, style = MaterialTheme.typography.bodySmall)
        // Dismissal only calls the caller's handler; the banner disappears when the state that
        // caused it changes.
        TextButton(onClick = onDismiss) { Text(dismissLabel, color = color) }
    }
}
