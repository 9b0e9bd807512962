/*
 * Adapts BrainChatViewModel to a (Long) -> Unit callback, forwarding the conversation id unchanged
 * to deleteConversation.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

private class DeleteConversation(private val viewModel: BrainChatViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) = viewModel.deleteConversation(id)
}
