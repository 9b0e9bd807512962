/*
 * Implements (Long) -> Unit over a held BrainChatViewModel, and each invocation forwards the
 * conversation id to selectConversation.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

private class SelectConversationRef(
    private val viewModel: BrainChatViewModel,
) : (Long) -> Unit {
    override fun invoke(conversationId: Long) {
        viewModel.selectConversation(conversationId)
    }
}
