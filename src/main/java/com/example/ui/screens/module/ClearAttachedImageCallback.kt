/*
 * Exposes BrainChatViewModel.clearAttachedImage as a no-argument function object that UI code can
 * call.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class ClearAttachedImageCallback(
    private val viewModel: BrainChatViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearAttachedImage()
    }
}
