/*
 * Groups the colours of the glass look into one immutable value: fills, borders, pill track, nav
 * bar surface, accents and the deep background.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class AivoraGlassTokens(
    val glassFillTop: Color,
    val glassFillBottom: Color,
    val glassFillElevated: Color,

    val borderCyan: Color,
    val borderViolet: Color,
    val borderSubtle: Color,

    val pillTrack: Color,
    val navBarSurface: Color,

    val accentCyan: Color,
    val accentViolet: Color,
    val accentAqua: Color,
    val accentIndigo: Color,
    val accentAurora: Color,

    val abyssBackground: Color,
)
