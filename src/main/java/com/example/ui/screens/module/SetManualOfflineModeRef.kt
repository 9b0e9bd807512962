/*
 * Implements (Boolean) -> Unit over a held BrainChatViewModel, and each invocation forwards the
 * flag as given to setManualOfflineMode.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

private class SetManualOfflineModeRef(
    private val viewModel: BrainChatViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setManualOfflineMode(enabled)
    }
}
