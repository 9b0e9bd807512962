/*
 * Renders the dashboard. A route-level composable collects the view model's state and passes plain
 * values and callbacks to a stateless screen. That screen shows a spinner while loading. Once
 * ready, it shows a lazy grid holding a header, an account overview card, a section title, one
 * card per module and a footer. All text comes from one AivoraStrings looked up from the ready
 * state's language. User actions travel back up as lambdas: language, theme and compact-card
 * changes go to the view model, while module and profile taps go to the caller. The only state
 * kept here is a local flag that opens the preferences dialog.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.domain.model.AppLanguage
import com.example.domain.model.AppThemeMode
import com.example.domain.model.ModuleId
import com.example.domain.model.SessionMode
import com.example.domain.model.UniverseModule
import com.example.presentation.dashboard.DashboardUiState
import com.example.presentation.dashboard.DashboardViewModel
import com.example.ui.components.AivoraCosmicBackground
import com.example.ui.components.AivoraPreferencesDialog
import com.example.ui.components.GlassCard
import com.example.ui.components.LanguageSelectorPill
import com.example.ui.components.moduleAccentColor
import com.example.ui.components.moduleIcon
import com.example.ui.localization.AivoraLocalization
import com.example.ui.localization.AivoraStrings
import com.example.ui.theme.AivoraTheme

/**
 * Wires DashboardScreen to the view model. Three preference callbacks are bound as method
 * references, while navigation callbacks come from the caller.
 */
@Composable
fun DashboardRouteScreen(
    viewModel: DashboardViewModel,
    onModuleClick: (ModuleId) -> Unit,
    onProfileSettings: () -> Unit = {},
    onBackToWelcome: () -> Unit
) {
    // The flow is collected only while the lifecycle is at least started, so each new state value
    // recomposes the screen below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The back action is wrapped rather than passed straight through: the view model receives the
    // caller's navigation lambda in onReopenOnboarding and decides when to invoke it.
    DashboardScreen(
        uiState = uiState,
        onLanguageSelected = viewModel::onLanguageSelected,
        onThemeModeSelected = viewModel::onThemeModeSelected,
        onCompactCardsChanged = viewModel::onCompactCardsChanged,
        onModuleClick = onModuleClick,
        onProfileSettings = onProfileSettings,
        onBackToWelcome = { viewModel.onReopenOnboarding(onBackToWelcome) }
    )
}

/**
 * Stateless apart from the dialog flag. The uiState passed in decides between the loading and
 * ready branches, and every action is reported through the lambda parameters.
 */
@Composable
fun DashboardScreen(
    uiState: DashboardUiState,
    onLanguageSelected: (AppLanguage) -> Unit,
    onThemeModeSelected: (AppThemeMode) -> Unit,
    onCompactCardsChanged: (Boolean) -> Unit,
    onModuleClick: (ModuleId) -> Unit,
    onProfileSettings: () -> Unit = {},
    onBackToWelcome: () -> Unit
) {
    val glass = AivoraTheme.glass
    // The flag sits above the when, so it survives a Ready to Loading to Ready round trip while
    // this composable stays in composition. The dialog hides during Loading and reappears
    // afterwards if the flag is still true.
    var showPreferences by remember { mutableStateOf(false) }

    AivoraCosmicBackground {
        // A transparent container lets the cosmic background show through. The safe-drawing insets
        // become innerPadding, which both branches apply so that content avoids system bars and
        // cutouts.
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets.safeDrawing
        ) { innerPadding ->
            when (uiState) {
                // Loading has no strings yet, so only an unlabeled spinner is drawn, centered in
                // the padded area.
                DashboardUiState.Loading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = glass.accentCyan)
                    }
                }

                is DashboardUiState.Ready -> {
                    // Resolved once per composition of the ready branch and passed down, so
                    // changing selectedLanguage re-localizes the header, cards, footer and dialog
                    // together.
                    val strings = AivoraLocalization.get(uiState.selectedLanguage)

                    // maxWidth here is the width left after innerPadding, and it is what decides
                    // the column count.
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // Example: 599.dp of available width gives 1 column and 600.dp gives 2.
                        // Header, overview, title and footer items span this value so they always
                        // fill a full row.
                        val columns = if (maxWidth >= 600.dp) 2 else 1
                        // The grid is capped at 960.dp wide. On a wider window it stays centered
                        // because the box aligns its content to TopCenter.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(columns),
                            modifier = Modifier
                                .widthIn(max = 960.dp)
                                .fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // Spanning all columns keeps the header full width in both the
                            // one-column and two-column layouts.
                            item(span = { GridItemSpan(columns) }) {
                                DashboardTopHeader(
                                    strings = strings,
                                    language = uiState.selectedLanguage,
                                    onLanguageSelected = onLanguageSelected,
                                    onPreferences = { showPreferences = true },
                                    onProfileSettings = onProfileSettings,
                                    onBackToWelcome = onBackToWelcome
                                )
                            }

                            item(span = { GridItemSpan(columns) }) {
                                // Picks the first non-blank label. Example: a name of "  " is
                                // skipped and the email is used. If both are null or blank, the
                                // profile-settings label is used instead, so the card always
                                // receives a non-null String.
                                val accountName = uiState.accountName?.takeIf { it.isNotBlank() }
                                    ?: uiState.accountEmail?.takeIf { it.isNotBlank() }
                                    ?: strings.profileSettingsAction
                                // The guest flag is derived from the session mode. When it is
                                // true, the card shows the guest badge instead of accountName.
                                UniverseOverviewCard(
                                    strings = strings,
                                    online = uiState.isOnline,
                                    guest = uiState.sessionMode == SessionMode.GUEST,
                                    accountName = accountName,
                                    onClick = onProfileSettings
                                )
                            }

                            item(span = { GridItemSpan(columns) }) {
                                Text(
                                    text = strings.modulesSectionTitle,
                                    modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }

                            // Each module's routeKey is its lazy-list key. Keys must be unique
                            // within the grid, and they let item state follow a module when the
                            // list reorders.
                            items(
                                uiState.modules,
                                key = { module -> module.id.routeKey }
                            ) { module ->
                                UniverseModuleCard(
                                    module = module,
                                    strings = strings,
                                    compact = uiState.preferences.compactCards,
                                    onClick = { onModuleClick(module.id) }
                                )
                            }

                            // Rendered as the last grid item, so it scrolls with the content
                            // instead of being pinned.
                            item(span = { GridItemSpan(columns) }) {
                                // Brand footer shown below the module cards.
                                GlassCard(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 10.dp)
                                        .testTag("dashboard_app_footer"),
                                    cornerRadius = 18.dp,
                                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)
                                ) {
                                    Column(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalArrangement = Arrangement.spacedBy(4.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // The brand name and tagline are joined on one line with a
                                        // bullet separator.
                                        Text(
                                            text = strings.brandName + " • " + strings.brandTagline,
                                            color = MaterialTheme.colorScheme.onSurface,
                                            style = MaterialTheme.typography.labelLarge,
                                            textAlign = TextAlign.Center
                                        )
                                        Text(
                                            text = strings.poweredByCompany,
                                            color = glass.accentCyan,
                                            style = MaterialTheme.typography.labelMedium,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Drawn outside the grid but inside the ready branch, so the dialog exists
                    // only when preferences are available. Its dismiss clears the same flag the
                    // header set.
                    if (showPreferences) {
                        AivoraPreferencesDialog(
                            preferences = uiState.preferences,
                            strings = strings,
                            onThemeModeSelected = onThemeModeSelected,
                            onCompactCardsChanged = onCompactCardsChanged,
                            onDismiss = { showPreferences = false }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out a two-part top bar. The left side holds a back button and a brand block; the right side
 * holds profile, preferences and language controls.
 */
@Composable
private fun DashboardTopHeader(
    strings: AivoraStrings,
    language: AppLanguage,
    onLanguageSelected: (AppLanguage) -> Unit,
    onPreferences: () -> Unit,
    onProfileSettings: () -> Unit,
    onBackToWelcome: () -> Unit
) {
    val glass = AivoraTheme.glass
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this side whatever width the right-hand controls leave, which is why
        // the tagline below needs ellipsizing on narrow screens.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // minimumInteractiveComponentSize comes before clip, background and border, so the
            // circular background is drawn at the enforced minimum touch size. The same order is
            // repeated on all three header buttons.
            IconButton(
                onClick = onBackToWelcome,
                modifier = Modifier
                    .testTag("back_to_welcome_button")
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .background(glass.pillTrack)
                    .border(1.dp, glass.borderSubtle, CircleShape)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = strings.switchAccountAction,
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Column(modifier = Modifier) {
                Text(
                    text = strings.brandName,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall
                )
                // A literal credit line, not taken from strings, so it does not change with the
                // selected language. It is limited to one line with no overflow marker.
                Text(
                    text = "by Sample Studio",
                    color = glass.accentAqua,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = strings.brandTagline,
                    color = glass.accentCyan,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onProfileSettings,
                modifier = Modifier
                    .testTag("profile_settings_button")
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .background(glass.pillTrack)
                    .border(1.dp, glass.borderSubtle, CircleShape)
            ) {
                Icon(
                    imageVector = Icons.Outlined.PersonOutline,
                    contentDescription = strings.profileSettingsAction,
                    tint = glass.accentCyan
                )
            }
            IconButton(
                onClick = onPreferences,
                modifier = Modifier
                    .testTag("preferences_button")
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .background(glass.pillTrack)
                    .border(1.dp, glass.borderSubtle, CircleShape)
            ) {
                Icon(
                    imageVector = Icons.Outlined.Tune,
                    contentDescription = strings.preferencesAction,
                    tint = glass.accentCyan
                )
            }
            // Receives the current language for display. A selection goes out through
            // onLanguageSelected to the view model, which then emits a state with the new
            // language.
            LanguageSelectorPill(language, onLanguageSelected)
        }
    }
}

/**
 * Shows identity and network status chips above the greeting. The whole card is clickable and
 * routes to profile settings.
 */
@Composable
private fun UniverseOverviewCard(
    strings: AivoraStrings,
    online: Boolean,
    guest: Boolean,
    accountName: String,
    onClick: () -> Unit
) {
    // Both chips use a 999.dp corner radius, which rounds any chip height into a full pill.
    val tokens = AivoraTheme.glass
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 24.dp,
        contentPadding = PaddingValues(20.dp),
        borderBrush = Brush.linearGradient(
            listOf(tokens.accentCyan.copy(alpha = 0.65f), tokens.accentViolet.copy(alpha = 0.55f))
        ),
        onClick = onClick
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Identity chip: the active account, or the guest badge.
                Row(
                    modifier = Modifier
                        .background(
                            tokens.accentCyan.copy(alpha = 0.14f),
                            RoundedCornerShape(999.dp)
                        )
                        .border(
                            1.dp,
                            tokens.accentCyan.copy(alpha = 0.45f),
                            RoundedCornerShape(999.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.PersonOutline,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = tokens.accentCyan
                    )
                    // Guest mode takes priority: the account name is ignored even when it is not
                    // blank.
                    Text(
                        text = if (guest) strings.guestModeBadge else accountName,
                        color = tokens.accentCyan,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // One colour drives the badge's fill at 0.16 alpha, its border at 0.55 and its
                // text at full strength: aqua when online, violet when offline.
                val badgeColor = if (online) tokens.accentAqua else tokens.accentViolet
                Box(
                    modifier = Modifier
                        .testTag("dashboard_network_status_badge")
                        .background(
                            color = badgeColor.copy(alpha = 0.16f),
                            shape = RoundedCornerShape(999.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = badgeColor.copy(alpha = 0.55f),
                            shape = RoundedCornerShape(999.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    Text(
                        text = if (online) strings.onlineModeBadge else strings.offlineModeBadge,
                        color = badgeColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Text(
                text = strings.dashboardGreeting,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineMedium
            )
            Text(
                text = strings.dashboardSubtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Draws one module as a clickable card with an icon tile, its text and a trailing arrow. compact
 * only reduces the padding, from 18.dp to 14.dp.
 */
@Composable
internal fun UniverseModuleCard(
    module: UniverseModule,
    strings: AivoraStrings,
    compact: Boolean,
    onClick: () -> Unit
) {
    // The early return means a module with no localized copy in strings.modules composes nothing
    // at all for its grid item.
    val copy = strings.modules[module.id] ?: return
    val accent = moduleAccentColor(module.accent)
    val glass = AivoraTheme.glass
    GlassCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("module_card_${module.id.routeKey}"),
        cornerRadius = 22.dp,
        contentPadding = PaddingValues(if (compact) 14.dp else 18.dp),
        borderBrush = Brush.linearGradient(listOf(accent.copy(alpha = 0.55f), glass.borderSubtle)),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 52.dp tile clipped and bordered with the same 16.dp rounded shape, so the
            // fill and outline line up.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(accent.copy(alpha = 0.16f))
                    .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = moduleIcon(module.id),
                    contentDescription = copy.title,
                    modifier = Modifier.size(26.dp),
                    tint = accent
                )
            }
            Spacer(Modifier.width(16.dp))

            // weight(1f) lets the text column take the width between the icon tile and the arrow,
            // which is the width the ellipsized texts inside it are measured against.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Module-card titles stay on a single line, truncated with an ellipsis.
                    Text(
                        text = copy.title,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Box(
                        modifier = Modifier
                            .background(
                                color = accent.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(999.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        // phaseTag comes straight from the module rather than from strings, so it
                        // is shown as given regardless of language.
                        Text(
                            text = module.phaseTag,
                            color = accent,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                Text(
                    text = copy.subtitle,
                    color = accent.copy(alpha = 0.9f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall
                )
                // The description may wrap to two lines before it is truncated, while the title
                // and subtitle keep to one.
                Text(
                    text = copy.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.width(8.dp))
            // This arrow is a visual hint only; taps are handled by the card's onClick.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                contentDescription = strings.openModuleHint,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
