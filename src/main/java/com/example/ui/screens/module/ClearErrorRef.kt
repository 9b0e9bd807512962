/*
 * Implements () -> Unit over a held VoiceStudioViewModel, so each invocation calls its clearError
 * once.
 */
package com.example.ui.screens.module

import com.example.presentation.voice.VoiceStudioViewModel

/** Delegates clearError to the ViewModel. */
private class ClearErrorRef(
    private val viewModel: VoiceStudioViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
