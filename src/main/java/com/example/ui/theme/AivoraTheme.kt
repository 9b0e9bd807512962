/*
 * Gives composables read access to the glass colour set provided through LocalAivoraGlassTokens.
 */
package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object AivoraTheme {

    val glass: AivoraGlassTokens
        @Composable @ReadOnlyComposable get() = LocalAivoraGlassTokens.current

}
