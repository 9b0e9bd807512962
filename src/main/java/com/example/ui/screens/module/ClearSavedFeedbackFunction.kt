/*
 * Exposes clearSavedFeedback of the held BrainChatViewModel as a no-argument callback that can be
 * passed as a value.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class ClearSavedFeedbackFunction(private val viewModel: BrainChatViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearSavedFeedback()
    }
}
