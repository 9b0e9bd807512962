/*
 * Holds the palette as 0xAARRGGBB hex constants. The opaque navy, cyan, violet and slate tones
 * feed the Material color schemes in Theme.kt. The translucent glass fills and borders feed the
 * glass token presets there.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Cosmic Navy ─────────────────────────────────────────────────────────────

val NavyAbyss        = Color(0xFF050914)
val NavyDeep         = Color(0xFF091024)
val NavySurface      = Color(0xFF0E1734)
val NavyElevated     = Color(0xFF152248)

val CyanPulse        = Color(0xFF00E5FF)
val CyanSoft         = Color(0xFF38BDF8)
val CyanOnContainer  = Color(0xFFD6FAFF)
val CyanContainerDark = Color(0xFF073247)

val VioletPrism      = Color(0xFF8B5CF6)
val VioletBright     = Color(0xFFA78BFA)
val VioletContainerDark = Color(0xFF28194D)
val VioletOnContainer= Color(0xFFEDE9FE)

val AquaTeal         = Color(0xFF2DD4BF)
val IndigoCore       = Color(0xFF6366F1)
val AuroraMagenta    = Color(0xFFC084FC)

val StarlightWhite   = Color(0xFFF8FAFC)
val MistSlate        = Color(0xFFCBD5E1)
val DimSlate         = Color(0xFF94A3B8)
val SubtleOutline    = Color(0xFF24335A)

/**
 * The top byte is alpha. For example, 0x30 is 48 of 255, about 19% opacity, so these fills tint
 * what lies beneath them rather than hiding it.
 */
val GlassCardFillTop     = Color(0x301E2E5C)
val GlassCardFillBottom  = Color(0x180D1633)
val GlassCardFillElevated= Color(0x4224376E)
val GlassBorderCyan      = Color(0x5500E5FF)
val GlassBorderViolet    = Color(0x4D8B5CF6)
val GlassBorderSubtle    = Color(0x2EFFFFFF)
val GlassPillTrack       = Color(0x2917254D)
/**
 * At alpha 0xCC, which is 204 of 255 or 80%, this is the most opaque of the translucent values in
 * this group.
 */
val GlassNavBarFill      = Color(0xCC080E21)
