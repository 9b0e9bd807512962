/*
 * Draws two stateless Compose pieces for a chat screen: a glass panel that reports offline search
 * state, and a bubble that shows one chat message with its action buttons. Both read colours from
 * AivoraTheme.glass and text from BrainStrings, and take an accent colour from the caller. Every
 * value arrives as a parameter and every user action leaves through a callback lambda, so the
 * caller owns the speaking state and decides what copy, share, speak and save actually do. Test
 * tags built from fixed prefixes and message ids let UI tests find the panel, each bubble and each
 * button.
 */
package com.example.ui.screens.module

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.StopCircle
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.OfflineSearchMatch
import com.example.ui.components.GlassCard
import com.example.ui.localization.BrainStrings
import com.example.ui.theme.AivoraTheme

/**
 * Lays out a header row, an optional quick math box, then exactly one branch of the when. For
 * example, with query "2+2", no matches and quickMathResult "4", the box shows "= 4" and the else
 * branch loops over an empty list, so no no-results text appears and the math result is the whole
 * answer.
 */
@Composable
fun BrainOfflineSearchPanel(
    quickMathResult: String?,
    offlineSearchQuery: String,
    offlineMatches: List<OfflineSearchMatch>,
    strings: BrainStrings,
    accent: Color
) {
    val glass = AivoraTheme.glass
    GlassCard(
        modifier = Modifier.fillMaxWidth().testTag("brain_offline_panel"),
        22.dp,
        contentPadding = PaddingValues(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Search, null, tint = glass.accentViolet, modifier = Modifier.size(18.dp))
                Text(strings.offlineSearchTitle, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
            }

            // The math box depends only on quickMathResult, not on the query, so it still shows
            // when the query is blank and the empty hint is drawn below it.
            if (quickMathResult != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(accent.copy(alpha = 0.16f))
                        .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(14.dp))
                        .padding(12.dp)
                ) {
                    Column {
                        Text(strings.quickMathResultLabel, color = accent, style = MaterialTheme.typography.labelSmall)
                        Text(
                            "= $quickMathResult",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                }
            }

            when {
                // Checked first, so a blank or whitespace-only query always shows the empty hint,
                // even if offlineMatches is not empty.
                offlineSearchQuery.isBlank() -> {
                    Text(
                        strings.offlineSearchEmpty,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The no-results line appears only when there are no matches and no math result.
                // It echoes the query in quotes, for example `No results ("abc")`.
                offlineMatches.isEmpty() && quickMathResult == null -> {
                    Text(
                        "${strings.offlineSearchNoResults} (\"$offlineSearchQuery\")",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                else -> {
                    // Every match is composed eagerly in list order, with no lazy list, so a long
                    // match list is all laid out inside the card.
                    offlineMatches.forEach { match ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(glass.glassFillElevated)
                                .border(1.dp, glass.borderSubtle, RoundedCornerShape(14.dp))
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Puts the subtitle before the title, joined by a bullet, in the
                            // accent colour. The snippet goes underneath in the muted colour.
                            Text("${match.subtitle} • ${match.title}", color = accent, style = MaterialTheme.typography.labelLarge)
                            Text(match.snippet, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Styles one message by its role and shows action buttons. Copy and share appear for every
 * message, while speak and save-to-memory appear only for messages that are not from the user.
 */
@Composable
fun ChatMessageBubble(
    message: Message,
    isSpeaking: Boolean,
    accent: Color,
    strings: BrainStrings,
    onToggleSpeak: () -> Unit,
    onSaveToMemory: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit
) {
    val glass = AivoraTheme.glass
    // Only MessageRole.USER counts as the user. Every other role gets the assistant label, the
    // accent border and the extra buttons.
    val isUser = message.role == MessageRole.USER
    // The border gradient runs from violet for user messages, or from the passed accent for the
    // rest, into the subtle border colour.
    val bubbleBrush = if (isUser) {
        Brush.linearGradient(listOf(glass.accentViolet.copy(alpha = 0.65f), glass.borderSubtle))
    } else {
        Brush.linearGradient(listOf(accent.copy(alpha = 0.6f), glass.borderSubtle))
    }

    GlassCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = if (isUser) 28.dp else 0.dp,
                end = if (isUser) 0.dp else 14.dp
            )
            .testTag("chat_message_${message.id}"),
        20.dp,
        borderBrush = bubbleBrush,
        contentPadding = PaddingValues(14.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (isUser) strings.userRoleLabel else "AIVORA",
                    color = if (isUser) glass.accentViolet else accent,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
                // Each IconButton keeps the minimum interactive size, so the 18dp and 20dp icons
                // still get full-size touch targets.
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                    IconButton(
                        onClick = onCopy,
                        modifier = Modifier.minimumInteractiveComponentSize().testTag("copy_message_${message.id}")
                    ) {
                        Icon(Icons.Outlined.ContentCopy, strings.copyLabel, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
                    }
                    IconButton(
                        onClick = onShare,
                        modifier = Modifier.minimumInteractiveComponentSize().testTag("share_message_${message.id}")
                    ) {
                        Icon(Icons.Outlined.Share, strings.shareLabel, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
                    }
                    if (!isUser) {
                        IconButton(
                            onClick = onToggleSpeak,
                            modifier = Modifier.minimumInteractiveComponentSize().testTag("speak_message_${message.id}")
                        ) {
                            // isSpeaking swaps the icon, its content description and its tint
                            // together. onToggleSpeak fires in both states, so the caller must
                            // work out whether to start or stop speech from its own state.
                            Icon(
                                if (isSpeaking) Icons.Outlined.StopCircle else Icons.Outlined.VolumeUp,
                                if (isSpeaking) strings.stopSpeakingLabel else strings.speakLabel,
                                tint = if (isSpeaking) glass.accentViolet else accent,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                        IconButton(
                            onClick = onSaveToMemory,
                            modifier = Modifier.minimumInteractiveComponentSize().testTag("save_message_${message.id}")
                        ) {
                            Icon(Icons.Outlined.BookmarkAdd, strings.saveToMemoryLabel, tint = glass.accentAqua, modifier = Modifier.size(20.dp))
                        }
                    }
                }
            }
            // The content is drawn as plain text with no formatting or link parsing, so any markup
            // inside the message appears exactly as written.
            Text(message.content, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
