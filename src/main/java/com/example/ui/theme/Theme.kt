/*
 * Assembles the app's Compose theme. AivoraTheme maps an AppThemeMode to one of three dark
 * Material color schemes and a matching set of glass tokens. It provides the tokens through
 * LocalAivoraGlassTokens and wraps content in MaterialTheme with the shared typography and shapes.
 */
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
 * staticCompositionLocalOf does not track individual readers, so a change in the provided value
 * recomposes the whole subtree. Any reader with no AivoraTheme above it gets the Cosmic Navy
 * tokens from this default factory.
 */
val LocalAivoraGlassTokens: ProvidableCompositionLocal<AivoraGlassTokens> =
    staticCompositionLocalOf { cosmicNavyGlassTokens() }

/**
 * Roles not set here, such as error, take darkColorScheme's defaults in all three schemes.
 */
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
 * copy keeps every role not named here from AivoraDarkColorScheme. For example, onPrimary stays
 * NavyAbyss and surfaceContainerHigh stays NavyElevated in both derived schemes.
 */
private val VioletNebulaColorScheme = AivoraDarkColorScheme.copy(
    primary = VioletBright,
    secondary = CyanSoft,
    background = Color(0xFF080618),
    surface = Color(0xFF100C28),
    surfaceContainer = Color(0xFF171238)
)

private val MidnightAuroraColorScheme = AivoraDarkColorScheme.copy(
    primary = AquaTeal,
    secondary = AuroraMagenta,
    background = Color(0xFF040F17),
    surface = Color(0xFF081A26),
    surfaceContainer = Color(0xFF0E2534)
)

// ─── Glass token presets ────────────────────────────────────────────────────

private fun cosmicNavyGlassTokens() = AivoraGlassTokens(
    glassFillTop          = GlassCardFillTop,
    glassFillBottom       = GlassCardFillBottom,
    glassFillElevated     = GlassCardFillElevated,
    borderCyan            = GlassBorderCyan,
    borderViolet          = GlassBorderViolet,
    borderSubtle          = GlassBorderSubtle,
    pillTrack             = GlassPillTrack,
    navBarSurface         = GlassNavBarFill,
    accentCyan            = CyanPulse,
    accentViolet          = VioletPrism,
    accentAqua            = AquaTeal,
    accentIndigo          = IndigoCore,
    accentAurora          = AuroraMagenta,
    abyssBackground       = NavyAbyss
)

/**
 * abyssBackground repeats VioletNebulaColorScheme's background, 0xFF080618, so change both
 * together. borderSubtle is shared by all three presets.
 */
private fun violetNebulaGlassTokens() = AivoraGlassTokens(
    glassFillTop          = Color(0x362C1E5C),
    glassFillBottom       = Color(0x1C140C33),
    glassFillElevated     = Color(0x4836236E),
    borderCyan            = Color(0x5538BDF8),
    borderViolet          = Color(0x70A78BFA),
    borderSubtle          = GlassBorderSubtle,
    pillTrack             = Color(0x3023174D),
    navBarSurface         = Color(0xD20C0821),
    accentCyan            = CyanSoft,
    accentViolet          = VioletBright,
    accentAqua            = AquaTeal,
    accentIndigo          = IndigoCore,
    accentAurora          = AuroraMagenta,
    abyssBackground       = Color(0xFF080618)
)

/**
 * abyssBackground repeats MidnightAuroraColorScheme's background, 0xFF040F17, so keep the two in
 * step.
 */
private fun midnightAuroraGlassTokens() = AivoraGlassTokens(
    glassFillTop          = Color(0x3413354A),
    glassFillBottom       = Color(0x18091B29),
    glassFillElevated     = Color(0x441B465E),
    borderCyan            = Color(0x662DD4BF),
    borderViolet          = Color(0x556366F1),
    borderSubtle          = GlassBorderSubtle,
    pillTrack             = Color(0x30102D3E),
    navBarSurface         = Color(0xD206131E),
    accentCyan            = AquaTeal,
    accentViolet          = AuroraMagenta,
    accentAqua            = CyanPulse,
    accentIndigo          = IndigoCore,
    accentAurora          = VioletBright,
    abyssBackground       = Color(0xFF040F17)
)

// ─── Theme root ─────────────────────────────────────────────────────────────

@Composable
fun AivoraTheme(
    mode: AppThemeMode = AppThemeMode.COSMIC_NAVY,
    content: @Composable () -> Unit
) {
    // This when is used as a value and has no else branch, so it must cover every AppThemeMode. A
    // new mode therefore has to be added both here and in the colorScheme when below. The chosen
    // preset function runs again on each recomposition.
    val glassTokens = when (mode) {
        AppThemeMode.COSMIC_NAVY    -> cosmicNavyGlassTokens()
        AppThemeMode.VIOLET_NEBULA  -> violetNebulaGlassTokens()
        AppThemeMode.MIDNIGHT_AURORA -> midnightAuroraGlassTokens()
    }
    // Each scheme's background matches its tokens' abyssBackground. Cosmic Navy uses NavyAbyss,
    // and the other two modes repeat the same literal in both places.
    val colorScheme = when (mode) {
        AppThemeMode.COSMIC_NAVY    -> AivoraDarkColorScheme
        AppThemeMode.VIOLET_NEBULA  -> VioletNebulaColorScheme
        AppThemeMode.MIDNIGHT_AURORA -> MidnightAuroraColorScheme
    }

    // Every composable inside content, at any depth, reads these tokens through
    // LocalAivoraGlassTokens.current. A nested AivoraTheme with another mode overrides both the
    // tokens and the colors for its own subtree.
    CompositionLocalProvider(LocalAivoraGlassTokens provides glassTokens) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography  = AivoraTypography,
            shapes      = AivoraShapes,
            content     = content
        )
    }
}
