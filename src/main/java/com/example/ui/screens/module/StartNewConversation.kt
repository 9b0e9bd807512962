/*
 * Wraps a BrainChatViewModel as a no-argument function value that calls startNewConversation each
 * time.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

private class StartNewConversation(private val viewModel: BrainChatViewModel) : () -> Unit {
    override fun invoke() = viewModel.startNewConversation()
}
