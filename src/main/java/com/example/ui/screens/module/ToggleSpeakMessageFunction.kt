/*
 * Forwards the Message it receives to toggleSpeakMessage on the held BrainChatViewModel, as a
 * one-argument callback.
 */
package com.example.ui.screens.module

import com.example.domain.model.Message
import com.example.presentation.brain.BrainChatViewModel

internal class ToggleSpeakMessageFunction(private val viewModel: BrainChatViewModel) : Function1<Message, Unit> {
    override fun invoke(message: Message) {
        viewModel.toggleSpeakMessage(message)
    }
}
