/*
 * Renders the app preferences as a Material 3 alert dialog built only from the AppPreferences and
 * localized strings passed in. The theme rows and the compact-cards switch report choices through
 * callbacks, so the caller must pass updated preferences back before the new selection shows. The
 * onboarding and offline rows only display text, and both the close button and a dismiss request
 * end in onDismiss.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.example.domain.model.AppPreferences
import com.example.domain.model.AppThemeMode
import com.example.ui.localization.AivoraLocalization
import com.example.ui.localization.AivoraStrings
import com.example.ui.theme.AivoraTheme

/**
 * The dashboard's preferences dialog: theme, compact cards, and read-only onboarding and storage
 * status. Every change goes out through the callbacks; the dialog holds no state of its own.
 */
@Composable
fun AivoraPreferencesDialog(
    preferences: AppPreferences,
    strings: AivoraStrings,
    onThemeModeSelected: (AppThemeMode) -> Unit,
    onCompactCardsChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // The theme's glass palette supplies the cyan accent for the button, the heading, the radio
    // buttons and the switch track.
    val glass = AivoraTheme.glass
    val prefStrings = strings.preferences
    // Taps outside the dialog and back presses call onDismiss, the same as the close button; there
    // is no separate dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss,
                modifier = Modifier.testTag("preferences_close_button"),
                colors = ButtonDefaults.buttonColors(
                    containerColor = glass.accentCyan,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                Text(prefStrings.closeLabel)
            }
        },
        title = {
            Text(text = prefStrings.title, style = MaterialTheme.typography.headlineSmall)
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Section heading for the theme options that follow.
                Text(
                    text = prefStrings.themeLabel,
                    style = MaterialTheme.typography.titleSmall,
                    color = glass.accentCyan,
                )
                // One row per AppThemeMode entry, in declaration order. A row is selected when its
                // mode equals preferences.themeMode, and its test tag embeds the mode's
                // storageKey.
                AppThemeMode.entries.forEach { mode ->
                    val selected = mode == preferences.themeMode
                    // selectable on the whole row, with Role.RadioButton, makes the row the click
                    // target and lets accessibility services announce it as one radio option.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selected,
                                role = Role.RadioButton,
                                onClick = { onThemeModeSelected(mode) },
                            )
                            .testTag("theme_option_${mode.storageKey}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so the radio itself takes no clicks; a tap anywhere in
                        // the row goes through selectable instead of being handled twice.
                        RadioButton(
                            selected = selected,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = glass.accentCyan),
                        )
                        // The label text comes from AivoraLocalization.themeDisplayName for this
                        // mode and these strings.
                        Text(
                            text = AivoraLocalization.themeDisplayName(mode, prefStrings),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the label all leftover width, which keeps the switch at the
                    // end even for long translations.
                    Text(
                        text = prefStrings.compactCardsLabel,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // A controlled switch: it shows preferences.compactCards, so a toggle only
                    // sticks once the caller passes updated preferences back.
                    Switch(
                        checked = preferences.compactCards,
                        onCheckedChange = onCompactCardsChanged,
                        modifier = Modifier.testTag("compact_cards_switch"),
                        colors = SwitchDefaults.colors(checkedTrackColor = glass.accentCyan),
                    )
                }
                // Read-only row: onboardingCompleted picks between the completed and the pending
                // text.
                PreferenceStatusRow(
                    label = prefStrings.onboardingStatusLabel,
                    value = if (preferences.onboardingCompleted) {
                        prefStrings.onboardingCompletedValue
                    } else {
                        prefStrings.onboardingPendingValue
                    },
                )
                // Both texts are fixed strings; this row reads no preference field.
                PreferenceStatusRow(label = prefStrings.offlineReadyLabel, value = prefStrings.offlineReadyValue)
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
    )
}

/**
 * Puts the label on the left in a muted colour and the value on the right in the aqua accent,
 * spread apart by SpaceBetween.
 */
@Composable
private fun PreferenceStatusRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.labelMedium,
            color = AivoraTheme.glass.accentAqua,
        )
    }
}
