/*
 * Animates the Brain chat scroll position to its bottom, but only when the Brain module is the
 * active one.
 */
package com.example.ui.screens.module

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.example.domain.model.ModuleId
import com.example.domain.model.UniverseModule
import com.example.presentation.brain.BrainChatUiState
import com.example.presentation.brain.BrainGenerationState

suspend fun scrollBrainChatToEnd(
    activeModule: UniverseModule,
    scrollState: ScrollState,
    brainUiState: State<BrainChatUiState>
) {
    val uiState by brainUiState
    // Any generation state other than Idle counts, so the chat is followed even before its first
    // message exists.
    if (activeModule.id == ModuleId.BRAIN && (uiState.messages.isNotEmpty() || uiState.generationState !is BrainGenerationState.Idle)) {
        scrollState.animateScrollTo(scrollState.maxValue)
    }
}
