/*
 * Packages dismissError on the held BrainChatViewModel as a parameterless function that returns
 * Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class DismissErrorFunction(private val viewModel: BrainChatViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissError()
    }
}
