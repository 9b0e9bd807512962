package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import com.example.domain.model.AppThemeMode

/**
 * A static local, so reads are not tracked and a new value recomposes the whole provided subtree.
 * Without a provider, callers get the Cosmic Navy tokens.
 */
val LocalAivoraGlassTokens: ProvidableCompositionLocal<AivoraGlassTokens> =
    staticCompositionLocalOf { cosmicNavyGlassTokens() }

private val AivoraDarkColorScheme = darkColorScheme(
    primary = CyanPulse,
    onPrimary = NavyAbyss,
    primaryContainer = CyanContainerDark,
    onPrimaryContainer = CyanOnContainer,

    secondary = VioletPrism,
    onSecondary = StarlightWhite,
    secondaryContainer = VioletContainerDark,
    onSecondaryContainer = VioletOnContainer,

    tertiary = AquaTeal,
    onTertiary = NavyAbyss,

    background = NavyAbyss,
    onBackground = StarlightWhite,

    surface = NavyDeep,
    onSurface = StarlightWhite,
    surfaceVariant = NavySurface,
    onSurfaceVariant = MistSlate,
    outline = SubtleOutline,
    outlineVariant = GlassBorderSubtle,

    surfaceContainer = NavySurface,
    surfaceContainerHigh = NavyElevated,
    surfaceContainerLow = NavyDeep
)

/**
 * Copies the base scheme, so every role not listed here, such as containers, on-colors and
 * outlines, keeps its Cosmic Navy value.
 */
private val VioletNebulaColorScheme = AivoraDarkColorScheme.copy(
    primary = VioletBright,
    secondary = CyanSoft,
    background = Color(0xFF080618),
    surface = Color(0xFF100C28),
    surfaceContainer = Color(0xFF171238)
)

/**
 * Like Violet Nebula, only five roles differ from the base scheme. All other roles are inherited.
 */
private val MidnightAuroraColorScheme = AivoraDarkColorScheme.copy(
    primary = AquaTeal,
    secondary = AuroraMagenta,
    background = Color(0xFF040F17),
    surface = Color(0xFF081A26),
    surfaceContainer = Color(0xFF0E2534)
)

// ─── Glass token presets ────────────────────────────────────────────────────

private fun cosmicNavyGlassTokens() = AivoraGlassTokens(
    glassCardFillTop      = GlassCardFillTop,
    glassCardFillBottom   = GlassCardFillBottom,
    glassCardFillElevated = GlassCardFillElevated,
    glassBorderCyan       = GlassBorderCyan,
    glassBorderViolet     = GlassBorderViolet,
    glassBorderSubtle     = GlassBorderSubtle,
    glassPillTrack        = GlassPillTrack,
    glassNavBarFill       = GlassNavBarFill,
    accentPrimary         = CyanPulse,
    accentSecondary       = VioletPrism,
    accentTertiary        = AquaTeal,
    accentIndigo          = IndigoCore,
    accentWarm            = AuroraMagenta,
    surfaceBackground     = NavyAbyss
)

/**
 * surfaceBackground repeats VioletNebulaColorScheme's background, 0xFF080618, so change both
 * together. glassBorderSubtle is shared by all three presets.
 */
private fun violetNebulaGlassTokens() = AivoraGlassTokens(
    glassCardFillTop      = androidx.compose.ui.graphics.Color(0x362C1E5C),
    glassCardFillBottom   = androidx.compose.ui.graphics.Color(0x1C140C33),
    glassCardFillElevated = androidx.compose.ui.graphics.Color(0x4836236E),
    glassBorderCyan       = androidx.compose.ui.graphics.Color(0x5538BDF8),
    glassBorderViolet     = androidx.compose.ui.graphics.Color(0x70A78BFA),
    glassBorderSubtle     = GlassBorderSubtle,
    glassPillTrack        = androidx.compose.ui.graphics.Color(0x3023174D),
    glassNavBarFill       = androidx.compose.ui.graphics.Color(0xD20C0821),
    accentPrimary         = CyanSoft,
    accentSecondary       = VioletBright,
    accentTertiary        = AquaTeal,
    accentIndigo          = IndigoCore,
    accentWarm            = AuroraMagenta,
    surfaceBackground     = androidx.compose.ui.graphics.Color(0xFF080618)
)

/**
 * surfaceBackground repeats MidnightAuroraColorScheme's background, 0xFF040F17, so keep the two in
 * step.
 */
private fun midnightAuroraGlassTokens() = AivoraGlassTokens(
    glassCardFillTop      = androidx.compose.ui.graphics.Color(0x3413354A),
    glassCardFillBottom   = androidx.compose.ui.graphics.Color(0x18091B29),
    glassCardFillElevated = androidx.compose.ui.graphics.Color(0x441B465E),
    glassBorderCyan       = androidx.compose.ui.graphics.Color(0x662DD4BF),
    glassBorderViolet     = androidx.compose.ui.graphics.Color(0x556366F1),
    glassBorderSubtle     = GlassBorderSubtle,
    glassPillTrack        = androidx.compose.ui.graphics.Color(0x30102D3E),
    glassNavBarFill       = androidx.compose.ui.graphics.Color(0xD206131E),
    accentPrimary         = AquaTeal,
    accentSecondary       = AuroraMagenta,
    accentTertiary        = CyanPulse,
    accentIndigo          = IndigoCore,
    accentWarm            = VioletBright,
    surfaceBackground     = androidx.compose.ui.graphics.Color(0xFF040F17)
)

// ─── Theme root ─────────────────────────────────────────────────────────────

@Composable
fun AivoraTheme(
    mode: AppThemeMode = AppThemeMode.COSMIC_NAVY,
    content: @Composable () -> Unit
) {
    // Both `when` blocks are used as values with no else, so they must be exhaustive. A new
    // AppThemeMode will not compile until both blocks handle it.
    val glassTokens = when (mode) {
        AppThemeMode.COSMIC_NAVY    -> cosmicNavyGlassTokens()
        AppThemeMode.VIOLET_NEBULA  -> violetNebulaGlassTokens()
        AppThemeMode.MIDNIGHT_AURORA -> midnightAuroraGlassTokens()
    }
    val colorScheme = when (mode) {
        AppThemeMode.COSMIC_NAVY    -> AivoraDarkColorScheme
        AppThemeMode.VIOLET_NEBULA  -> VioletNebulaColorScheme
        AppThemeMode.MIDNIGHT_AURORA -> MidnightAuroraColorScheme
    }

    // Tokens and color scheme come from the same mode, so glass accents match the Material roles
    // that content reads.
    CompositionLocalProvider(LocalAivoraGlassTokens provides glassTokens) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography  = AivoraTypography,
            shapes      = AivoraShapes,
            content     = content
        )
    }
}
