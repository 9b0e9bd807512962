/*
 * Adapts clearImageError on the given BrainChatViewModel into a no-argument function value
 * returning Unit.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel

internal class ClearImageErrorFunction(private val viewModel: BrainChatViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearImageError()
    }
}
