/*
 * Adapts BrainChatViewModel.attachImageFromUri into a one-argument function object, passing the
 * received uri string unchanged.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class AttachImageFromUriCallback(
    private val viewModel: BrainChatViewModel
) : Function1<String, Unit> {
    override fun invoke(uri: String) {
        viewModel.attachImageFromUri(uri)
    }
}
