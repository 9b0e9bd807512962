/*
 * Forwards an optional override prompt, which may be null, to sendPrompt on the held
 * BrainChatViewModel unchanged.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class SendPromptFunction(private val viewModel: BrainChatViewModel) : Function1<String?, Unit> {
    override fun invoke(overridePrompt: String?) {
        viewModel.sendPrompt(overridePrompt)
    }
}
