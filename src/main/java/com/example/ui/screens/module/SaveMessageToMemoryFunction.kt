/*
 * Forwards the Message it is invoked with to saveMessageToMemory on the held BrainChatViewModel,
 * as a one-argument callback.
 */
package com.example.ui.screens.module

import com.example.domain.model.Message
import com.example.presentation.brain.BrainChatViewModel

internal class SaveMessageToMemoryFunction(private val viewModel: BrainChatViewModel) : Function1<Message, Unit> {
    override fun invoke(message: Message) {
        viewModel.saveMessageToMemory(message)
    }
}
